/*
 * Declares a single method that supplies a CursorAdapter.
 */
package com.pelrolix.music.remote;

import android.widget.CursorAdapter;

public interface CursorAdapterProvider {
    public CursorAdapter getCursorAdapter();

}
