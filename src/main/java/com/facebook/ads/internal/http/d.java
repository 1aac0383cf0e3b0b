/*
 * Gathers request parameters in three concurrent maps and turns them into an HTTP body: plain
 * strings in a, file parts in b and string lists in c. When b holds any entry, a() builds a
 * multipart entity of type e from the strings, then the file parts, then every list value.
 * Otherwise it builds a URL-encoded form from the pairs produced by b(). toString renders the same
 * data as a query-style string with files shown as FILE. Of the shown methods only a(String,
 * String) adds entries; b and c are protected, so anything else must fill them directly.
 */
package com.facebook.ads.internal.http;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class d {
    /**
     * Charset name for the URL-encoded form, set to UTF-8 in the static block below.
     */
    private static String d;
    /**
     * Multi-valued parameters: each value in a key's list is sent separately under that key.
     */
    protected ConcurrentHashMap<String, ArrayList<String>> c;
    /**
     * File parameters keyed by field name; any entry here switches a() to multipart.
     */
    protected ConcurrentHashMap<String, a> b;
    /**
     * Single-valued string parameters; a later put for the same key replaces the earlier value.
     */
    protected ConcurrentHashMap<String, String> a;

    static {
        d = "UTF-8";
    }

    /**
     * c() must run before any put, because the map fields start as null.
     */
    public d() {
        c();
    }

    /**
     * Every entry goes through a(String, String), so entries with a null key or value are dropped
     * rather than stored. A null map throws NullPointerException.
     */
    public d(Map<String, String> params) {
        c();

        Iterator<Map.Entry<String, String>> paramsIterator = params.entrySet().iterator();
        while (true) {
            if (!paramsIterator.hasNext()) break;
            Map.Entry<String, String> entry = paramsIterator.next();
            a(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Creates fresh empty maps; calling it again would discard all parameters already added.
     */
    private void c() {
        a = new ConcurrentHashMap<String, String>();
        b = new ConcurrentHashMap<String, a>();
        c = new ConcurrentHashMap<String, ArrayList<String>>();
    }

    /**
     * The body format depends only on whether any file part exists, so list parameters alone still
     * yield a URL-encoded form.
     */
    public HttpEntity a() {
        HttpEntity entity = null;
        if (!b.isEmpty()) {
            e multipartEntity = new e();
            entity = multipartEntity;
            Iterator<Map.Entry<String, String>> stringIterator = a.entrySet().iterator();
            while (stringIterator.hasNext()) {
                Map.Entry<String, String> stringEntry = stringIterator.next();
                multipartEntity.a(stringEntry.getKey(), stringEntry.getValue());
            }
            Iterator<Map.Entry<String, a>> fileIterator =
                    b.entrySet().iterator();
            // lastIndex is fixed before the loop, and index counts every entry, skipped ones
            // included. With three file entries lastIndex is 2, so only the third entry visited is
            // flagged last. If that entry has a null stream, no part is flagged at all.
            int lastIndex = b.entrySet().size() - 1;
            int index = 0;
            while (fileIterator.hasNext()) {
                Map.Entry<String, a> fileEntry =
                        fileIterator.next();
                a file =
                        fileEntry.getValue();
                // An entry without a stream is left out of the body.
                if (file.a != null) {
                    boolean isLast = index == lastIndex;
                    // The overload that takes a content type is used only when one was given.
                    if (file.c != null) {
                        multipartEntity.a(
                                fileEntry.getKey(),
                                file.a(),
                                file.a,
                                file.c,
                                isLast);
                    } else {
                        multipartEntity.a(
                                fileEntry.getKey(),
                                file.a(),
                                file.a,
                                isLast);
                    }
                }
                index++;
            }

            // List values come after the file parts, each added as its own string part under the
            // shared key.
            Iterator<Map.Entry<String, ArrayList<String>>> arrayIterator =
                    c.entrySet().iterator();
            while (true) {
                if (!arrayIterator.hasNext()) break;
                Map.Entry<String, ArrayList<String>> arrayEntry = arrayIterator.next();
                Iterator<String> valueIterator = arrayEntry.getValue().iterator();
                while (valueIterator.hasNext()) {
                    String value = valueIterator.next();
                    multipartEntity.a(arrayEntry.getKey(), value);
                }
            }
        } else {
            // With no file parts, strings and list values become name=value pairs encoded with d.
            try {
                entity = new UrlEncodedFormEntity(b(), d);
            } catch (UnsupportedEncodingException exception) {
                exception.printStackTrace();
                entity = null;
            }
        }

        return entity;
    }

    /**
     * ConcurrentHashMap rejects null keys and values, so without this check put would throw.
     */
    public void a(String key, String value) {
        if ((key != null) && (value != null)) {
            a.put(key, value);
        }
    }

    /**
     * Pairs from a come first, then one pair per list value in c, in map iteration order rather
     * than insertion order; files are not included. For c = {id: [1, 2]} the result holds id=1 and
     * id=2.
     */
    protected List<BasicNameValuePair> b() {
        LinkedList<BasicNameValuePair> pairs = new LinkedList<BasicNameValuePair>();
        Iterator<Map.Entry<String, String>> stringIterator =
                a.entrySet().iterator();
        while (true) {
            if (!stringIterator.hasNext()) break;
            Map.Entry<String, String> stringEntry = stringIterator.next();
            pairs.add(new BasicNameValuePair(stringEntry.getKey(), stringEntry.getValue()));
        }
        Iterator<Map.Entry<String, ArrayList<String>>> arrayIterator =
            c.entrySet().iterator();
        while (true) {
            if (!arrayIterator.hasNext()) break;
            Map.Entry<String, ArrayList<String>> arrayEntry = arrayIterator.next();
            Iterator<String> valueIterator = arrayEntry.getValue().iterator();
            while (valueIterator.hasNext()) {
                String value = valueIterator.next();
                pairs.add(new BasicNameValuePair(arrayEntry.getKey(), value));
            }
        }
        return pairs;
    }

    /**
     * Nothing is URL-encoded. With a = {q: rock} and c = {id: [1, 2]} the result is
     * q=rock&id=1&id=2. A key in c with an empty list still adds a separator.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        Iterator<Map.Entry<String, String>> stringIterator =
                a.entrySet().iterator();
        while (true) {
            if (!stringIterator.hasNext()) break;
            Map.Entry<String, String> stringEntry = stringIterator.next();
            if (builder.length() > 0) builder.append("&");
            builder.append(stringEntry.getKey());
            builder.append("=");
            builder.append(stringEntry.getValue());
        }
        if (!b.isEmpty()) {
            Iterator<Map.Entry<String, a>> fileIterator =
                    b.entrySet().iterator();
            while (fileIterator.hasNext()) {
                Map.Entry<String, a> fileEntry = fileIterator.next();
                if (builder.length() > 0) builder.append("&");
                builder.append(fileEntry.getKey());
                builder.append("=");
                builder.append("FILE");
            }
        }
        Iterator<Map.Entry<String, ArrayList<String>>> arrayIterator =
                c.entrySet().iterator();
        while (true) {
            if (!arrayIterator.hasNext()) break;
            Map.Entry<String, ArrayList<String>> arrayEntry = arrayIterator.next();
            if (builder.length() > 0) builder.append("&");
            Iterator<String> valueIterator = arrayEntry.getValue().iterator();
            int index = 0;
            while (valueIterator.hasNext()) {
                String value = valueIterator.next();
                // A key's first value relies on the separator written above; each later value adds
                // its own.
                if (index++ != 0) builder.append("&");
                builder.append(arrayEntry.getKey());
                builder.append("=");
                builder.append(value);
            }
        }
        return builder.toString();
    }

    /**
     * A file part: its stream a, file name b and content type c (null when not given).
     */
    public static class a {
        public final InputStream a;
        public final String b;
        public final String c;

        public a(InputStream stream, String fileName, String contentType) {
            a = stream;
            b = fileName;
            c = contentType;
        }

        /** The part's file name. */
        public String a() {
            return b;
        }
    }
}
