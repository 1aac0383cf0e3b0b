/*
 * Builds one Apache HTTP client per instance and runs POST requests on a thread pool shared by all
 * instances. The client gets fixed timeouts, connection limits, a composed user agent, and http
 * and https schemes. A request flows from a(String, d, c), which turns the parameter object into a
 * body, through a(String, HttpEntity, String, c), which wraps it in an HttpPost, into the
 * protected a(DefaultHttpClient, ...), which submits a b task to the pool. Each task's Future is
 * kept weakly in a list filed under the constructor's Context, and a(boolean) cancels everything
 * in that list and then drops it.
 */
package com.facebook.ads.internal.http;

import android.content.Context;

import com.facebook.ads.internal.util.g;
import com.facebook.ads.internal.util.h;
import com.facebook.ads.internal.util.p;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

public class a {

    /**
     * Passed to newCachedThreadPool below as the thread factory, so the shared pool creates its
     * threads through it.
     */
    private static final p a = new p();

    private static final ThreadPoolExecutor b;

    static {
        // Static, so every instance shares this pool. A cached pool reuses idle threads and starts
        // a new one whenever none is free, so the pool itself sets no limit on concurrent
        // requests; the connection manager's limit of 100 still caps open connections.
        b = (ThreadPoolExecutor) Executors.newCachedThreadPool(a);
    }

    /**
     * Every Future this instance records is filed under this Context, and cancellation looks it up
     * again.
     */
    private Context f;

    /**
     * Starts empty and is package-visible, so other code in this package can reach it through the
     * instance.
     */
    final Map<String, String> e;

    /**
     * Weak keys do not keep a Context alive; once it is collected its list goes with it. The
     * futures in each list are also held weakly.
     */
    private final Map<Context, List<WeakReference<Future<?>>>> d;

    private final DefaultHttpClient c;

    /**
     * All time limits are 10,000 ms: waiting for a pooled connection, connecting, and reading from
     * the socket. Up to 100 connections are allowed in total and also per route, Nagle's algorithm
     * is off, and socket buffers are 8192 bytes.
     */
    public a(Context context, com.facebook.ads.internal.e config) {
        this.f = context;
        BasicHttpParams httpParams = new BasicHttpParams();
        httpParams.setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);
        ConnManagerParams.setTimeout(httpParams, 10000L);
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(100));
        ConnManagerParams.setMaxTotalConnections(httpParams, 100);
        HttpConnectionParams.setSoTimeout(httpParams, 10000);
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        HttpConnectionParams.setTcpNoDelay(httpParams, true);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        // The string from h.a is followed by an SDK token carrying three values from dto.e and the
        // default locale; on a device set to en_US the token ends in ";LC/en_US)".
        HttpProtocolParams.setUserAgent(
                httpParams,
                h.a(context, config)
                        + " FacebookADsSDK/4.1.2 (AB/"
                        + com.facebook.ads.internal.dto.e.d
                        + ";AV/"
                        + com.facebook.ads.internal.dto.e.f
                        + ";BV/"
                        + com.facebook.ads.internal.dto.e.g
                        + ";LC/"
                        + Locale.getDefault().toString()
                        + ")");
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // In the g.a() branch, https is registered by a(BasicHttpParams, SchemeRegistry), which
        // also sets the UTF-8 content charset; in the other branch no charset is set here.
        if (g.a()) {
            a(httpParams, schemeRegistry);
        } else {
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        }
        // The thread-safe manager is needed because the single client is used from many pool
        // threads at once.
        ThreadSafeClientConnManager clientConnectionManager =
                new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        c = new DefaultHttpClient(clientConnectionManager, httpParams);
        c.addRequestInterceptor(
                new a$1(this));
        c.addResponseInterceptor(
                new a$2(this));
        d = new WeakHashMap<Context, List<WeakReference<Future<?>>>>();
        e = new HashMap<String, String>();
    }

    /**
     * Any exception is caught and the method simply returns, so the constructor gets no signal
     * that https was not registered, and https URLs then fail when executed.
     */
    private void a(BasicHttpParams httpParams, SchemeRegistry schemeRegistry) {
        SSLSocketFactory sslSocketFactory;

        try {
            sslSocketFactory = SSLSocketFactory.getSocketFactory();
            HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
            schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
            return;
        } catch (Exception exception) {
            // On failure no https scheme is registered.
            return;
        }
    }

    /**
     * A null parameter object yields a null entity, which the overload below treats as no body.
     */
    private HttpEntity a(d requestParams) {
        if (requestParams != null) return requestParams.a();
        return null;
    }

    /**
     * Returns the same request object, leaving it without an entity when httpEntity is null.
     */
    private HttpEntityEnclosingRequestBase a(
            HttpEntityEnclosingRequestBase requestBase, HttpEntity httpEntity) {
        if (httpEntity != null) requestBase.setEntity(httpEntity);
        return requestBase;
    }

    /**
     * Passes a null content type, so this class adds no Content-Type header for requests made
     * through this overload.
     */
    public void a(String url, d requestParams, c httpResponseHandler) {
        a(url, a(requestParams), null, httpResponseHandler);
    }

    public void a(
            String url,
            HttpEntity entity,
            String contentType,
            c httpResponseHandler) {
        a(
                c,
                a(new HttpPost(url), entity),
                contentType,
                httpResponseHandler);
    }

    /**
     * Each request gets its own synchronized context, so concurrent requests do not share context
     * attributes.
     */
    protected void a(
            DefaultHttpClient httpClient,
            HttpUriRequest request,
            String contentType,
            c httpResponseHandler) {

        if (contentType != null) request.addHeader("Content-Type", contentType);
        SyncBasicHttpContext syncBasicHttpContext =
                new SyncBasicHttpContext(new BasicHttpContext());
        // The task is submitted before its Future is recorded, so it may already be running or
        // finished when listed; cancelling a finished task has no effect.
        Future<?> future =
                b.submit(
                        new b(
                                httpClient,
                                syncBasicHttpContext,
                                request,
                                httpResponseHandler));

        // The list for this Context is created on first use and reused by later requests until
        // a(boolean) removes it.
        List<WeakReference<Future<?>>> childrenFutures = d.get(f);
        if (childrenFutures == null) {
            childrenFutures = new LinkedList<WeakReference<Future<?>>>();
            d.put(f, childrenFutures);
        }
        // Only a weak reference is stored. Nothing here prunes the list, so it grows by one entry
        // per request until cancelled.
        childrenFutures.add(new WeakReference<Future<?>>(future));
    }

    /**
     * Passes the flag on to Future.cancel, so running tasks are interrupted only when it is true.
     * Entries already collected come back null and are skipped. The list is removed even when it
     * was absent, so the next request starts a fresh one; requests submitted afterwards are not
     * affected.
     */
    public void a(boolean mayInterruptIfRunning) {
        List<WeakReference<Future<?>>> futures = d.get(f);
        if (futures != null) {
            Iterator<WeakReference<Future<?>>> iterator = futures.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                Future<?> future = iterator.next().get();
                if (future == null) continue;
                future.cancel(mayInterruptIfRunning);
            }
        }
        d.remove(f);
    }
}
