// Stand-in for the Audience Network SDK's AdSettings (ad services are not rebuilt): the test
// device hash that the app names has nothing to mark here.
package com.facebook.ads;

public class AdSettings {

    public static void addTestDevice(String deviceHash) {
    }
}
