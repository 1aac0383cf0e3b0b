package mobi.synotor.api.lastfm.io;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import java.util.List;

import mobi.synotor.api.BaseRequest$Settings;
import mobi.synotor.api.Config;
import mobi.synotor.api.lastfm.model.Album;

public class LastFmAlbumSearchRequest$Builder {
    private final String key;
    private final String album;
    private String limit;
    private String page;

    public LastFmAlbumSearchRequest$Builder(String key, String album) {
        this.key = key;
        this.album = album;
    }

    /**
     * Kept as strings; a null field means the param is left out of the URL.
     */
    public LastFmAlbumSearchRequest$Builder setLimit(int limit) {
        this.limit = Integer.toString(limit);
        return this;
    }

    public LastFmAlbumSearchRequest$Builder setPage(int page) {
        this.page = Integer.toString(page);
        return this;
    }

    public LastFmAlbumSearchRequest build(Listener<List<Album>> listener, ErrorListener errorListener) {
        // Method 0 is GET
        final BaseRequest$Settings settings = new BaseRequest$Settings(
                0,
                Config.LAST_FM_API_DOMAIN + "/2.0");

        // A null key or album makes setGetParam leave that param out instead of sending it empty.
        settings.setGetParam("method","album.search");
        settings.setGetParam("format","json");
        settings.setGetParam("api_key", key);
        settings.setGetParam("album", album);

        // Only sent when set, otherwise the server picks its own default.
        if (limit != null) {
            settings.setGetParam("limit", limit);
        }
        if (page != null) {
            settings.setGetParam("page", page);
        }

        return new LastFmAlbumSearchRequest(settings, listener, errorListener);
    }
}
