/*
 * Holds one alarm's settings as public fields and lets them travel in a Parcel, using AlarmCreator
 * to rebuild instances. writeToParcel and the Parcel constructor must handle the same fields in
 * the same order, or every later value is read into the wrong field. Booleans travel as the ints 1
 * or 0, and repeat days travel as their int value.
 */
package com.pelrolix.music.utils;

import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public final class Alarm implements Parcelable {
    /**
     * Android looks up this static CREATOR field to unparcel Alarm objects.
     */
    public static final Parcelable.Creator<Alarm> CREATOR = new AlarmCreator();

    /* Public fields */
    public int alarmId;
    public boolean enabled;
    public int hour;
    public String label;
    public int minute;
    public RepeatDays repeatDays;
    public Uri ringtone;
    public long time;
    public boolean vibrate;
	public boolean dismissed;

    @Override
    public int describeContents() {
        // Only ints, a long, a String and a Uri are written, with no file descriptors, so no
        // content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(alarmId);
        p.writeInt((vibrate) ? 1 : 0);
        p.writeInt(hour);
        p.writeInt(minute);
        p.writeInt(repeatDays.getValue());
        p.writeLong(time);
        p.writeInt((enabled) ? 1 : 0);
        p.writeString(label);
        p.writeParcelable(ringtone, flags);
        p.writeInt(dismissed ? 1 : 0);
    }

    public Alarm(Parcel p) {
        alarmId = p.readInt();
        vibrate = p.readInt() == 1;
        hour = p.readInt();
        minute = p.readInt();
        repeatDays = new RepeatDays(p.readInt());
        time = p.readLong();
        enabled = p.readInt() == 1;
        label = p.readString();
        // A null loader makes readParcelable use the default class loader to rebuild the Uri.
        ringtone = (Uri) p.readParcelable(null);
        dismissed = p.readInt() == 1;
    }

    public Alarm() {
        // alarmId starts at -1. label stays null and time stays 0 until they are set.
        alarmId = -1;
        /* Creates a default alarm at the current time. */
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);
        enabled = true;
        repeatDays = new RepeatDays(0);
        // The ringtone defaults to the system's default alarm sound URI.
        ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
    }
}
