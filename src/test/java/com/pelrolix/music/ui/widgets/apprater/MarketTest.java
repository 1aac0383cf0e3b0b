/*
 * Checks that the Google and Amazon store URIs are built from the package name. It then reinstalls
 * the app's package record with a set version and reads it back through
 * ApplicationRatingInfo.load.
 */
package com.pelrolix.music.ui.widgets.apprater;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {
    @Test
    public void storeLinksAndRatingInfoNameThisApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("market://details?id=com.pelrolix.music", new GoogleMarket().getMarketUri(app).toString());
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.pelrolix.music",
                new AmazonMarket().getMarketUri(app).toString());

        PackageInfo installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        installed.versionCode = 21;
        installed.versionName = "2.1";
        // The app's own package info is edited and reinstalled in the shadow package manager, so
        // load sees version code 21 and name "2.1".
        shadowOf(app.getPackageManager()).installPackage(installed);
        ApplicationRatingInfo info = ApplicationRatingInfo.load(app);
        assertEquals("Music", info.getAppName());
        assertEquals(21, info.getVersionCode());
        assertEquals("2.1", info.getVersionName());
    }
}
