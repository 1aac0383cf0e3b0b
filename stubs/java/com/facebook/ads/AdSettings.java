// Stand-in for the Audience Network SDK's AdSettings (ad services are not rebuilt): keeps the
// test device hashes it is given.
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

public class AdSettings {
    private static final Set<String> a = new HashSet<String>();

    public static void addTestDevice(String deviceHash) {
        a.add(deviceHash);
    }
}
