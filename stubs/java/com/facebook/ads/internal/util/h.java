// Stand-in for the Audience Network SDK's internal util h (only the member that
// com.facebook.ads.internal.http.a calls).
package com.facebook.ads.internal.util;

import android.content.Context;
import android.os.Build;

public class h {

    /** The start of the user agent: the platform and the device. */
    public static String a(Context context, com.facebook.ads.internal.e config) {
        return "Android " + Build.VERSION.RELEASE + " (" + Build.MODEL + ")";
    }
}
