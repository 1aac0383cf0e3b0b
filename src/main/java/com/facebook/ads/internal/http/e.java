package com.facebook.ads.internal.http;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * The multipart/form-data body that d builds, written by httpmime. httpmime closes the body after
 * whatever part comes last, so the isLast flag of the file parts needs no handling here.
 */
class e extends MultipartEntity {
    private static final Charset a = Charset.forName("UTF-8");

    public void a(String key, String value) {
        try {
            addPart(key, new StringBody(value, a));
        } catch (UnsupportedEncodingException exception) {
            // UTF-8 is always supported.
            throw new IllegalStateException(exception);
        }
    }

    public void a(String key, String fileName, InputStream stream, boolean isLast) {
        addPart(key, new InputStreamBody(stream, fileName));
    }

    public void a(String key, String fileName, InputStream stream, String contentType, boolean isLast) {
        addPart(key, new InputStreamBody(stream, contentType, fileName));
    }
}
