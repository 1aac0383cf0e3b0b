package mobi.synotor.api;

import android.net.Uri;
import android.util.Log;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Request.Priority;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.RetryPolicy;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import mobi.synotor.api.utils.NetworkUtils;

import org.json.JSONException;

/**
 * Base for requests built either from a raw method and URL or from a Settings object; Settings,
 * when given, supplies URL query, headers and post params.
 */
public abstract class BaseRequest<T> extends Request<T> {
    /**
     * Durations in seconds, for passing to setCachingTtl (for example 2 * HOUR is 7200).
     */
    public static final long MIN = 60;
    public static final long HOUR = 3600;
    public static final long DAY = 86400;

    protected final String TAG = getClass().getSimpleName();
    protected final Settings mSettings;
    protected final Listener<T> mListener;

    private long mTtl = 0;
    private long mSoftTtl = 0;
    private CachingStrategy mCachingStrategy = CachingStrategy.SERVER;
    private Priority mPriority = Priority.NORMAL;

    private NetworkResponse networkResponse = null;

    protected BaseRequest(int method, String url, Listener<T> listener, ErrorListener errorListener) {
        super(method, url, errorListener);
        mSettings = null;
        mListener = listener;
    }

    protected BaseRequest(Settings settings, Listener<T> listener, ErrorListener errorListener) {
        super(settings.getMethod(), settings.getUrl(), errorListener);
        mSettings = settings;
        mListener = listener;
    }

    /**
     * Get url path with get params.
     */
    @Override
    public String getUrl() {
        // Query params are added again on each call. They come in HashMap order, not insertion
        // order, and Uri.Builder encodes each key and value.
        if (mSettings != null) {
            final Uri.Builder builder = Uri.parse(super.getUrl()).buildUpon();
            for (String key : mSettings.getGetParams().keySet()) {
                builder.appendQueryParameter(key, mSettings.getGetParams().get(key));
            }
            return builder.build().toString();
        } else {
            return super.getUrl();
        }
    }

    /**
     * Get request headers.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return (mSettings != null) ? mSettings.getHeaders() : super.getHeaders();
    }

    /**
     * Get post params
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Empty post params fall back to the superclass, so a Settings with no post params behaves
        // like one without Settings.
        return (mSettings != null && !mSettings.getPostParams().isEmpty())
                ? mSettings.getPostParams() : super.getParams();
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

    /**
     * Parse the network response and handle json syntax exceptions then pass off to the subclasses
     * parseResponse method.
     *
     * @param response Response from the network
     * @return The parsed response.
     */
    @Override
    final protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> parsedResponse;

        try {
            // Saved before parsing, so getRawResponse still returns it when parsing throws.
            networkResponse = response;

            // Called before the body is read, so subclasses can take values from headers first.
            parseHeader(response);

            String json = getResponseString(response);
            T parsedData = parseResponse(json);
            Cache.Entry cacheEntry = parseCache(response);

            parsedResponse = Response.success(parsedData, cacheEntry);
        } catch (JsonSyntaxException je) {
            Log.e(TAG, "Json Syntax Exception", je);
            // Both JSON failure types are wrapped in the same error type and handed to the error
            // listener, not thrown.
            parsedResponse = Response.error(new ParseError(je));
        } catch (JSONException jsone) {
            Log.e(TAG, "Json Exception", jsone);
            parsedResponse = Response.error(new ParseError(jsone));
        }

        return parsedResponse;
    }

    /**
     * Get the string from the response.
     *
     * @param response Network response.
     * @return String decoded from the response bytes with the charset of its headers.
     */
    protected String getResponseString(NetworkResponse response) {
        return new String(response.data,
                getCharset(response.headers));
    }

    protected void parseHeader(NetworkResponse response) {

    }

    /**
     * Get charset from headers.
     *
     * @param headers response headers.
     * @return charset resolved from the headers.
     */
    protected Charset getCharset(Map<String, String> headers) {
        return NetworkUtils.parseCharset(headers);
    }

    /**
     * Parse cache entry.
     *
     * @return Cache entry if cache enabled, else null.
     */
    protected Cache.Entry parseCache(NetworkResponse response) {
        // NEVER always skips caching. SERVER uses the server's Expires or Cache-Control when
        // present and otherwise falls through to the TTL branch. With both TTLs zero, nothing is
        // cached.
        if (mCachingStrategy == CachingStrategy.NEVER) {
            return null;
        } else if (mCachingStrategy == CachingStrategy.SERVER
                && (response.headers.get("Expires") != null
                || response.headers.get("Cache-Control") != null)) {
            return HttpHeaderParser.parseCacheHeaders(response);
        } else if (mTtl != 0 || mSoftTtl != 0) {
            final long now = System.currentTimeMillis();

            Cache.Entry entry = new Cache.Entry();
            entry.data = response.data;
            entry.etag = null;
            // Seconds become milliseconds. With ttl 3600 and softTtl 600, softTtl = now + 600000 and
            // ttl = softTtl + 3000000 = now + 3600000. A softTtl above ttl puts ttl before softTtl.
            entry.softTtl = now + mSoftTtl * 1000;
            entry.ttl = entry.softTtl + (mTtl - mSoftTtl) * 1000;
            entry.serverDate = 0;
            entry.responseHeaders = response.headers;

            return entry;
        } else {
            return null;
        }
    }

    /**
     * Set caching strategy.
     */
    public <R extends Request<T>> R setCachingStrategy(CachingStrategy strategy) {
        mCachingStrategy = strategy;
        //noinspection unchecked
        return (R) this;
    }

    /**
     * Set ttl cache time.
     *
     * @param ttl Ttl in seconds, used as both soft and hard ttl.
     */
    public <R extends Request<T>> R setCachingTtl(long ttl) {
        return setCachingTtl(ttl, ttl);
    }

    /**
     * Set soft and hard cache ttl.
     *
     * @param ttl     Hard ttl in seconds.
     * @param softTtl Soft ttl in seconds.
     */
    public <R extends Request<T>> R setCachingTtl(long ttl, long softTtl) {
        mTtl = ttl;
        mSoftTtl = softTtl;
        //noinspection unchecked
        return (R) this;
    }

    /**
     * Set priority of the request in queue.
     *
     * @param priority Priority of request in queue.
     */
    public <R extends Request<T>> R setPriority(Priority priority) {
        mPriority = priority;
        //noinspection unchecked
        return (R) this;
    }

    /**
     * Priority of the request in queue.
     */
    @Override
    public Priority getPriority() {
        return mPriority;
    }

    /**
     * Set retry policy.
     */
    public <R extends Request<T>> R setRetry(RetryPolicy retryPolicy) {
        setRetryPolicy(retryPolicy);
        //noinspection unchecked
        return (R) this;
    }


    /**
     * Enqueue this request
     *
     * @return this request, so it would be able to inspect, etc...
     */
    public <R extends Request<T>> R queue(RequestQueue requestQueue) {
        requestQueue.add(this);

        //noinspection unchecked
        return (R) this;
    }

    /**
     * parseResponse json string to {@link T}
     */
    protected abstract T parseResponse(String json) throws JSONException;

    /**
     * Get network response if response exists, used only after request parsed.
     */
    public NetworkResponse getRawResponse() {
        // Null until a response has been parsed.
        return networkResponse;
    }

    /**
     * Helper method, used only after request parsed, return string of raw network response.
     */
    public String getRawResponseString() {
        return (networkResponse != null) ? getResponseString(networkResponse) : null;
    }

    /**
     * Mutable request description. Each key is unique per map, so setting it again replaces the
     * earlier value.
     */
    public static class Settings {
        protected String url;
        protected int method;
        protected Map<String, String> header = new HashMap<>();
        protected Map<String, String> getParams = new HashMap<>();
        protected Map<String, String> postParams = new HashMap<>();

        public Settings(int method, String url) {
            this.setUrl(url);
            this.setMethod(method);
        }

        public void setMethod(int method) {
            this.method = method;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /*
         * Sets a header
         *
         * @param key
         * @param value
         */
        public void setHeader(String key, String value) {
            // A null value removes the key instead of storing null, so the maps never hold null
            // values. The same holds for get and post params.
            if (value == null)
                removeHeader(key);
            else
                header.put(key, value);
        }

        /**
         * Sets a get param
         *
         * @param key
         * @param value
         */
        public void setGetParam(String key, String value) {
            if (value == null)
                removeGetParam(key);
            else
                getParams.put(key, value);
        }

        /**
         * Sets a post param
         *
         * @param key
         * @param value
         */
        public void setPostParam(String key, String value) {
            if (value == null)
                removePostParam(key);
            else
                postParams.put(key, value);
        }

        /**
         * Removes the header
         *
         * @param key
         */
        public void removeHeader(String key) {
            header.remove(key);
        }

        /**
         * Removes the get param
         *
         * @param key
         */
        public void removeGetParam(String key) {
            getParams.remove(key);
        }

        /**
         * Removes the post param
         *
         * @param key
         */
        public void removePostParam(String key) {
            postParams.remove(key);
        }

        public int getMethod() {
            return method;
        }

        public String getUrl() {
            return url;
        }

        /*
         * Gets headers.
         */
        public Map<String, String> getHeaders() {
            // A read-only view, not a copy: later set or remove calls show through it. The same holds
            // for the two param getters.
            return Collections.unmodifiableMap(header);
        }

        /**
         * Gets get param
         */
        public Map<String, String> getGetParams() {
            return Collections.unmodifiableMap(getParams);
        }

        /**
         * Gets post param
         */
        public Map<String, String> getPostParams() {
            return Collections.unmodifiableMap(postParams);
        }
    }

    /**
     * How BaseRequest.parseCache fills the Volley cache entry: NEVER caches nothing, SERVER follows the
     * server's Expires or Cache-Control (else the TTLs), MANUAL uses only the TTLs set on the request.
     */
    public enum CachingStrategy {
        NEVER, SERVER, MANUAL
    }
}
