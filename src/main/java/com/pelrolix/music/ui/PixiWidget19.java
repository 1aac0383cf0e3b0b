package com.pelrolix.music.ui;

/** Home-screen widget drawn by the service on command "pixiwidgetupdate19". */
public class PixiWidget19 extends MusicWidgetProvider {
    public PixiWidget19() {
        super("pixiwidgetupdate19");
    }
}
