package com.pelrolix.music.ui;

/** Home-screen widget drawn by the service on command "pixiwidgetupdate6". */
public class PixiWidget6 extends MusicWidgetProvider {
    public PixiWidget6() {
        super("pixiwidgetupdate6");
    }
}
