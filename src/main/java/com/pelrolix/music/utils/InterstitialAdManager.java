/*
 * Shows a full-screen ad through the Facebook ads SDK no more than once per twenty-minute window,
 * keeping the last display time in a private SharedPreferences file. show stores the activity,
 * then checks the install age and the elapsed time before loading. The SDK then calls onAdLoaded,
 * which displays the ad only while shouldShow is set and records the time. On failure it calls
 * onError, which backdates the stored time. release clears this state and destroys any ad.
 */
package com.pelrolix.music.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.pelrolix.music.App;

public class InterstitialAdManager implements InterstitialAdListener {

	private static final String tag = InterstitialAdManager.class.toString();

	/**
	 * Set by show and cleared by release. onAdLoaded displays the ad only while this is true.
	 */
	private boolean shouldShow = false;

	private SharedPreferences.Editor editor;

	private SharedPreferences preferences;

	private InterstitialAd interstitialAd;

	private Activity activity;

	/**
	 * Preferences are read right away; each display or error time is committed as it is recorded,
	 * so a later show() on the same manager sees it.
	 */
	public InterstitialAdManager(Activity activity) {
		AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");

		preferences = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	public void show(Activity activity) {
		shouldShow = true;
		this.activity = activity;
		maybeLoadAd();
	}

	public void release() {
		// Commits any pending editor changes before the ad is torn down.
		editor.commit();
		if (interstitialAd != null)
			interstitialAd.destroy();
		shouldShow = false;
		interstitialAd = null;
		activity = null;
	}

	private void maybeLoadAd() {
		long lastTime = preferences.getLong("ad_display_time", 0);
		long now = System.currentTimeMillis();
		long timeDifference = now - lastTime;
		/* Don't display ads on the first minute after a fresh installation */
		try {
			// This uses the activity stored by show, so show must run before maybeLoadAd.
			long installTime = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).firstInstallTime;

			// Skips loading if the app was first installed less than 60000 ms ago. If the package
			// lookup throws, this check is skipped and the interval check decides.
			if (installTime + 60000L > now) {
				return;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 1200000 ms is twenty minutes. With no stored time, lastTime is 0, so the first eligible
		// call loads.
		if (timeDifference > 1200000L) {
			loadAd();
			Log.i(tag, "Loading Ad");
		} else {
			Log.i(tag, "timeDifference: " + MusicUtils.formatElapsedTime(App.getAppContext(), timeDifference));
		}

	}

	private void loadAd() {
		// Destroys any previous ad before creating a new one bound to the current activity, so at
		// most one instance is held.
		if (interstitialAd != null)
			interstitialAd.destroy();
		interstitialAd = new InterstitialAd(activity, "YOUR_PLACEMENT_ID");
		interstitialAd.setAdListener(this);
		interstitialAd.loadAd();
	}

	@Override
	public void onInterstitialDisplayed(Ad ad) {
	}

	@Override
	public void onInterstitialDismissed(Ad ad) {
	}

	@Override
	public void onError(Ad ad, AdError error) {
		long now = System.currentTimeMillis();
		// Storing now minus 1140000 lets a load happen one minute later. For example, after an
		// error at t, a call at t+30s gives a difference of 1170000 and does not load, while a
		// call at t+61s gives 1201000 and loads.
		editor.putLong("ad_display_time", (now - 1200000L) + 60000L).commit();
	}

	@Override
	public void onAdLoaded(Ad ad) {
		if (shouldShow) {
			try {
				interstitialAd.show();
				long now = System.currentTimeMillis();
				// Recording the display time here starts the twenty-minute wait. If show throws,
				// the time is not recorded.
				editor.putLong("ad_display_time", now).commit();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onAdClicked(Ad ad) {
	}

}
