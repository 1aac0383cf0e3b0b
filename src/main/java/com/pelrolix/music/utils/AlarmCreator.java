/*
 * Rebuilds Alarm objects from a Parcel through Alarm's Parcel constructor, and allocates typed
 * Alarm arrays for Alarm.CREATOR.
 */
package com.pelrolix.music.utils;

import android.os.Parcel;
import android.os.Parcelable;

final class AlarmCreator implements Parcelable.Creator {
    public Alarm createFromParcel(Parcel p) {
        return new Alarm(p);
    }

    public Alarm[] newArray(int size) {
        return new Alarm[size];
    }
}
