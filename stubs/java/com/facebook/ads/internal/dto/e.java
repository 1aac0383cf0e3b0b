// Stand-in for the Audience Network SDK's internal dto e: the build values that
// com.facebook.ads.internal.http.a puts into its user agent.
package com.facebook.ads.internal.dto;

public class e {
    public static String d = "0";
    public static String f = "";
    public static String g = "";
}
