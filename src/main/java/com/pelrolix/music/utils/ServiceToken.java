package com.pelrolix.music.utils;

import android.content.ContextWrapper;

/**
 * Returned by {@link MusicUtils#bindToService}; hand it back to unbindFromService.
 */
public class ServiceToken {
    final ContextWrapper wrappedContext;

    ServiceToken(ContextWrapper context) {
        wrappedContext = context;
    }
}
