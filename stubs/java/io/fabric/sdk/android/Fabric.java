// Stand-in for Fabric (crash reporting is not rebuilt): with(...) takes the app's kits and reports
// nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
