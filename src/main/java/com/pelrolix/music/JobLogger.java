/*
 * Forwards job-queue log calls to the Android log under the tag JOBS, formatting each message with
 * String.format, and reports debug output as disabled.
 */
package com.pelrolix.music;

import android.util.Log;

import com.path.android.jobqueue.log.CustomLogger;

class JobLogger implements CustomLogger {

    final App app;

    JobLogger(App app) {
        this.app = app;
    }

    @Override public boolean isDebugEnabled() {
        return false;
    }

    @Override public void d(String text, Object... args) {
        Log.d("JOBS", String.format(text, args));
    }

    @Override public void e(Throwable t, String text, Object... args) {
        Log.e("JOBS", String.format(text, args), t);
    }

    @Override public void e(String text, Object... args) {
        Log.e("JOBS", String.format(text, args));
    }
}
