// Stand-in for the Audience Network SDK's internal e, the configuration that
// com.facebook.ads.internal.http.a hands to util h; nothing of it is read here.
package com.facebook.ads.internal;

public class e {
}
