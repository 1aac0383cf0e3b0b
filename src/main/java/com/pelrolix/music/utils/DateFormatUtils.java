package com.pelrolix.music.utils;

import android.content.Context;
import android.text.format.DateFormat;

/*
  Provides a uniform mechanism for checking the 24-hour setting.
 */
public class DateFormatUtils {

    /**
     * Wraps the system setting so callers check the 24-hour choice in one place.
     */
    public static boolean is24HourFormat(Context context) {
        return DateFormat.is24HourFormat(context);
    }
}
