/*
 * Builds an ACTION_SEND intent of type text/plain whose text is the market URI from GoogleMarket,
 * and starts it through a chooser titled with the pref_share string.
 */
package com.pelrolix.music.ui;

import android.content.Intent;
import android.preference.Preference;

import com.pelrolix.music.R;
import com.pelrolix.music.ui.widgets.apprater.GoogleMarket;

/**
 * Shares the app's store link as text through the share chooser.
 */
class ShareClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;

    ShareClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    public boolean onPreferenceClick(Preference preference) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, new GoogleMarket().getMarketUri(activity).toString());
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.pref_share)));
        // Returning true marks the preference click as handled.
        return true;
    }
}
