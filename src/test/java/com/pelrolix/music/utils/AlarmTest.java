/*
 * Round-trips an Alarm through a Parcel and checks every field that was written. It then switches
 * the system TIME_12_24 setting to show that DateFormatUtils follows it.
 */
package com.pelrolix.music.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.os.Parcel;
import android.provider.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    @Test
    public void alarmComesBackFromAParcelAndDateFormatFollowsThe24HourSetting() {
        Alarm alarm = new Alarm();
        alarm.alarmId = 7;
        alarm.vibrate = true;
        alarm.hour = 6;
        alarm.minute = 45;
        // 0x1f has the five lowest bits set, and getValue must return it unchanged.
        alarm.repeatDays = new RepeatDays(0x1f);
        alarm.time = 123456789L;
        alarm.enabled = false;
        alarm.label = "Wake";
        alarm.ringtone = Uri.parse("content://media/internal/audio/media/3");
        alarm.dismissed = true;
        Parcel parcel = Parcel.obtain();
        alarm.writeToParcel(parcel, 0);
        // Writing leaves the parcel's position at the end of the data, so it must be rewound to 0
        // before reading, or the creator would read past the data.
        parcel.setDataPosition(0);
        Alarm back = Alarm.CREATOR.createFromParcel(parcel);
        assertEquals(7, back.alarmId);
        assertTrue(back.vibrate);
        assertEquals(6, back.hour);
        assertEquals(45, back.minute);
        assertEquals(0x1f, back.repeatDays.getValue());
        assertEquals(123456789L, back.time);
        assertFalse(back.enabled);
        assertEquals("Wake", back.label);
        // Uri equality compares the string form, so a Uri rebuilt from the parcel passes.
        assertEquals(alarm.ringtone, back.ringtone);
        assertTrue(back.dismissed);

        Application app = RuntimeEnvironment.getApplication();
        // The value "24" makes is24HourFormat true and "12" makes it false, written straight
        // through the test content resolver.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        assertTrue(DateFormatUtils.is24HourFormat(app));
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        assertFalse(DateFormatUtils.is24HourFormat(app));
    }
}
