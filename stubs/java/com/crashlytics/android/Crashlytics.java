// Stand-in for Crashlytics (crash reporting is not rebuilt): the kit that App hands to Fabric.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
