/*
 * Builds an Amazon store download link for the running app by appending its package name to a
 * fixed URL prefix.
 */
package com.pelrolix.music.ui.widgets.apprater;

import android.content.Context;
import android.net.Uri;

public class AmazonMarket implements Market {
    private static String baseUrl = "http://www.amazon.com/gp/mas/dl/android?p=";

    @Override
    public Uri getMarketUri(Context context) {
        return Uri.parse(baseUrl + context.getPackageName());
    }
}
