/*
 * Runs on the requesting thread for each request and copies the owner's header map onto it at send
 * time, so entries added to the map later still apply.
 */
package com.facebook.ads.internal.http;

import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * a's request interceptor: adds a's header map e to every request.
 */
class a$1 implements HttpRequestInterceptor {
    private final a a;

    a$1(a client) {
        a = client;
    }

    @Override
    public void process(HttpRequest request, HttpContext context) {
        // addHeader appends, so a name already on the request appears twice.
        for (Map.Entry<String, String> header : a.e.entrySet()) {
            request.addHeader(header.getKey(), header.getValue());
        }
    }
}
