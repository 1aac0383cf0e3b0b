// Stand-in for the Audience Network SDK's internal util h (only the member that
// com.facebook.ads.internal.http.a calls).
package com.facebook.ads.internal.util;

import android.content.Context;

public class h {

    /** The start of the user agent: the platform's own (http.agent). */
    public static String a(Context context, com.facebook.ads.internal.e config) {
        return System.getProperty("http.agent", "Android");
    }
}
