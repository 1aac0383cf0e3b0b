package mobi.synotor.api;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Mutable request description. Each key is unique per map, so setting it again replaces the
 * earlier value.
 */
public class BaseRequest$Settings {
    protected String url;
    protected int method;
    protected Map<String, String> header = new HashMap<>();
    protected Map<String, String> getParams = new HashMap<>();
    protected Map<String, String> postParams = new HashMap<>();

    public BaseRequest$Settings(int method, String url) {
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
