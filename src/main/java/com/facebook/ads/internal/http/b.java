package com.facebook.ads.internal.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * Runs one request of a on the shared pool and hands the answer, or the failure, to c. A request
 * whose future was cancelled hands nothing on.
 */
class b implements Runnable {
    private final AbstractHttpClient a;
    private final HttpContext b;
    private final HttpUriRequest c;
    private final c d;

    b(AbstractHttpClient client, HttpContext context, HttpUriRequest request, c handler) {
        a = client;
        b = context;
        c = request;
        d = handler;
    }

    @Override
    public void run() {
        if (Thread.currentThread().isInterrupted()) return;
        try {
            HttpResponse response = a.execute(c, b);
            if (!Thread.currentThread().isInterrupted()) d.a(response);
        } catch (IOException exception) {
            if (!Thread.currentThread().isInterrupted()) d.a(exception, null);
        }
    }
}
