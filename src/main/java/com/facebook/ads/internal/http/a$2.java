/*
 * Checks each response for a gzip Content-Encoding, compared case-insensitively, and swaps in an
 * entity that inflates the body as it is read.
 */
package com.facebook.ads.internal.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.protocol.HttpContext;

/**
 * a's response interceptor: unpacks a gzip-encoded answer, so that c reads plain text.
 */
class a$2 implements HttpResponseInterceptor {

    /**
     * The client argument is ignored, and the interceptor keeps no state.
     */
    a$2(a client) {
    }

    @Override
    public void process(HttpResponse response, HttpContext context) {
        HttpEntity entity = response.getEntity();
        // A response with no entity, or with no encoding header, is left as it is.
        Header encoding = entity == null ? null : entity.getContentEncoding();
        if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
            response.setEntity(new GzipDecompressingEntity(entity));
        }
    }
}
