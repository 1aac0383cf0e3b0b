/*
 * Defines how a store builds the listing URI for the app of a given context.
 */
package com.pelrolix.music.ui.widgets.apprater;

import android.content.Context;
import android.net.Uri;

/**
 * Market interface
 */
public interface Market {

    Uri getMarketUri(Context context);
}
