package com.pelrolix.music.ui;

/** Home-screen widget drawn by the service on command "appwidgetupdate2". */
public class AppWidget2 extends MusicWidgetProvider {
    public AppWidget2() {
        super("appwidgetupdate2");
    }
}
