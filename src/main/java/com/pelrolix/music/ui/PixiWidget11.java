package com.pelrolix.music.ui;

/** Home-screen widget drawn by the service on command "pixiwidgetupdate11". */
public class PixiWidget11 extends MusicWidgetProvider {
    public PixiWidget11() {
        super("pixiwidgetupdate11");
    }
}
