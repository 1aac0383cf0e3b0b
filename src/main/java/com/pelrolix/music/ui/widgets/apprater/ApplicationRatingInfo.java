/*
 * Reads the app's display label, version code and version name from the package manager into a
 * holder that can only be built through load and has no setters.
 */
package com.pelrolix.music.ui.widgets.apprater;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Application rating info holder class.
 */
public final class ApplicationRatingInfo {

    private String appName;
    private int versionCode;
    private String versionName;

    public String getAppName() {
        return appName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    private ApplicationRatingInfo() {
    }

    public static ApplicationRatingInfo load(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;
        PackageInfo pInfo = null;
        try {
            // Both lookups use the app's own package name with flags 0. The label comes from the
            // ApplicationInfo and the version fields come from the PackageInfo.
            appInfo = pm.getApplicationInfo(context.getApplicationInfo().packageName, 0);
            pInfo = pm.getPackageInfo(context.getApplicationInfo().packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        ApplicationRatingInfo appRatInfo = new ApplicationRatingInfo();
        // getApplicationLabel returns a CharSequence, so it is converted to a String for storage.
        appRatInfo.appName = pm.getApplicationLabel(appInfo).toString();
        appRatInfo.versionCode = pInfo.versionCode;
        appRatInfo.versionName = pInfo.versionName;
        return appRatInfo;
    }
}
