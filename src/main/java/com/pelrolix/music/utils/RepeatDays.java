/*
 * Wraps the repeat-day setting as one int, which Alarm builds from a Parcel and writes back
 * unchanged.
 */
package com.pelrolix.music.utils;

import java.util.Calendar;

final class RepeatDays {
    private int value;
    /**
     * Calendar day constants ordered from Monday through Sunday.
     */
    private static int[] calendarDays = {
        Calendar.MONDAY,
        Calendar.TUESDAY,
        Calendar.WEDNESDAY,
        Calendar.THURSDAY,
        Calendar.FRIDAY,
        Calendar.SATURDAY,
        Calendar.SUNDAY
    };

    /**
     * @param value Binary value of repeating days.
     */

    RepeatDays(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }

}
