/*
 * Loads the preference screen from a resource id chosen by MusicUtils. It makes the feedback entry
 * open the app's store page and hands share clicks to ShareClickListener.
 */
package com.pelrolix.music.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.pelrolix.music.utils.Analytics;
import com.pelrolix.music.utils.MusicUtils;

public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(MusicUtils.getPreferencesResource());

        // Both keys must exist in the loaded resource, because the setters below run on the
        // returned preferences.
        Preference rateApp = findPreference("pref_key_feedback");
        Preference shareApp = findPreference("pref_key_share");

        // With an intent attached, tapping the preference launches it directly without a click
        // listener.
        rateApp.setIntent(createMarketIntent(this));
        shareApp.setOnPreferenceClickListener(new ShareClickListener(this));
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.trackScreen("DETAILS");
    }

    public static Intent createMarketIntent(Context context){
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("market://details?id="+context.getPackageName()));
        return marketIntent;
    }
}
