// Stand-in for the Audience Network SDK's internal util g (only the member that
// com.facebook.ads.internal.http.a calls).
package com.facebook.ads.internal.util;

public class g {

    /** Whether https is registered through a's own set-up; the platform's SSL factory always serves here. */
    public static boolean a() {
        return true;
    }
}
