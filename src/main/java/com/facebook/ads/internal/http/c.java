package com.facebook.ads.internal.http;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

/**
 * Takes the answer of a request that b ran, on the pool's thread: a status below 300 hands the
 * body to a(int, String); any other status, or a request that failed, goes to a(Throwable,
 * String). Callers override the two.
 */
public class c {

    void a(HttpResponse response) {
        StatusLine status = response.getStatusLine();
        HttpEntity entity = response.getEntity();
        String content;
        try {
            content = entity == null ? null : EntityUtils.toString(entity, "UTF-8");
        } catch (IOException exception) {
            a(exception, null);
            return;
        }
        if (status.getStatusCode() >= 300) {
            a(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), content);
        } else {
            a(status.getStatusCode(), content);
        }
    }

    public void a(int statusCode, String content) {
    }

    public void a(Throwable error, String content) {
    }
}
