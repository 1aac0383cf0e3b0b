// Stand-in for the Audience Network SDK's AdError (ad services are not rebuilt): why an ad did
// not load.
package com.facebook.ads;

public class AdError {
    private final int a;
    private final String b;

    public AdError(int errorCode, String errorMessage) {
        a = errorCode;
        b = errorMessage;
    }

    @Override
    public String toString() {
        return a + ": " + b;
    }
}
