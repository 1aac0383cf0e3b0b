/*
 * Builds a Play Store market URI for the running app by appending its package name to the details
 * prefix.
 */
package com.pelrolix.music.ui.widgets.apprater;

import android.content.Context;
import android.net.Uri;

public class GoogleMarket implements Market {
    private static String baseUrl = "market://details?id=";

    @Override
    public Uri getMarketUri(Context context) {
        return Uri.parse(baseUrl + context.getPackageName());
    }
}
