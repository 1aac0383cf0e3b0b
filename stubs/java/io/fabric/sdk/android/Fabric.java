// Stand-in for Fabric (crash reporting is not rebuilt): with(...) keeps the context and kits
// that the app starts it with.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric a;

    private final Context b;
    private final Kit[] c;

    private Fabric(Context context, Kit[] kits) {
        b = context;
        c = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        a = new Fabric(context, kits);
        return a;
    }
}
