/*
 * Offers static event-logging and screen-tracking methods whose bodies are empty, so calls have no
 * effect.
 */
package com.pelrolix.music.utils;

public class Analytics {
    public static void logEventWithValue(String category, String action, String label, long value) {}

    public static void logEvent(String key) {}

    public static void trackScreen(String name) {}
}
