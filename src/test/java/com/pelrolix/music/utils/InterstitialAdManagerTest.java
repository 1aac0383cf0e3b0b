/*
 * Checks the ad timing rules by making a new InterstitialAdManager for each attempt, showing it on
 * one activity and counting the dialogs shown. Install age is set through firstInstallTime in the
 * shadow package manager, and the last ad time through ad_display_time in the "Preferences" file.
 * Both are set relative to the wall clock. InterstitialAd.failLoadsWith makes loads fail, and the
 * After method turns that off so that a failure does not carry into the next test.
 */
package com.pelrolix.music.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The ad rules: never in the first minute after install, at most once in 20 minutes, retry a minute after an error. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final SharedPreferences prefs = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

    private boolean showsAd() {
        // Only dialogs shown after this count is taken count as an ad, so earlier ads in the same
        // test don't count. Each manager is released after its attempt.
        int before = ShadowDialog.getShownDialogs().size();
        InterstitialAdManager manager = new InterstitialAdManager(activity);
        manager.show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        manager.release();
        return ShadowDialog.getShownDialogs().size() > before;
    }

    private void installedAgo(long ms) {
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .firstInstallTime = System.currentTimeMillis() - ms;
    }

    private void lastShownAgo(long ms) {
        prefs.edit().putLong("ad_display_time", System.currentTimeMillis() - ms).commit();
    }

    @After public void loadsSucceed() {
        InterstitialAd.failLoadsWith(null);
    }

    @Test public void firstMinuteAndTwentyMinuteGap() {
        installedAgo(30000);
        assertFalse(showsAd());
        installedAgo(61000);
        assertTrue(showsAd());
        // A shown ad stamps ad_display_time with the current time, within 5 seconds.
        assertEquals(System.currentTimeMillis(), prefs.getLong("ad_display_time", 0), 5000);
        // 19 minutes since the last ad falls inside the 20-minute gap, and 21 minutes is past it.
        lastShownAgo(19 * 60000);
        assertFalse(showsAd());
        lastShownAgo(21 * 60000);
        assertTrue(showsAd());
    }

    @Test public void errorAllowsRetryAfterAMinute() {
        installedAgo(3600000);
        InterstitialAd.failLoadsWith(new AdError(1001, "no fill"));
        assertFalse(showsAd());
        // A load error records a time 19 minutes back, so the 20-minute gap ends one minute later,
        // and an immediate retry is still refused.
        assertEquals(System.currentTimeMillis() - 19 * 60000, prefs.getLong("ad_display_time", 0), 5000);
        InterstitialAd.failLoadsWith(null);
        assertFalse(showsAd());
    }
}
