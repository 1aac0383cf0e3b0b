package com.pelrolix.music.ui;

/** Home-screen widget drawn by the service on command "pixiwidgetupdate21". */
public class PixiWidget21 extends MusicWidgetProvider {
    public PixiWidget21() {
        super("pixiwidgetupdate21");
    }
}
