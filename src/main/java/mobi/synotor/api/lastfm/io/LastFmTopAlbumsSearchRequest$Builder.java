package mobi.synotor.api.lastfm.io;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import java.util.List;

import mobi.synotor.api.BaseRequest$Settings;
import mobi.synotor.api.Config;
import mobi.synotor.api.lastfm.model.TopAlbum;

public class LastFmTopAlbumsSearchRequest$Builder {
    private final String key;
    private final String artist;
    private String limit;
    private String page;
    private String autoCorrect;

    public LastFmTopAlbumsSearchRequest$Builder(String key, String artist) {
        this.key = key;
        this.artist = artist;
    }

    public LastFmTopAlbumsSearchRequest$Builder setLimit(int limit) {
        this.limit = Integer.toString(limit);
        return this;
    }

    public LastFmTopAlbumsSearchRequest$Builder setPage(int page) {
        this.page = Integer.toString(page);
        return this;
    }

    public LastFmTopAlbumsSearchRequest$Builder setAutoCorrect(boolean autoCorrect) {
        // Sent as "1" or "0"; left out entirely when setAutoCorrect was never called.
        this.autoCorrect = autoCorrect ? "1" : "0";
        return this;
    }

    public LastFmTopAlbumsSearchRequest build(Listener<List<TopAlbum>> listener, ErrorListener errorListener) {
        // Method 0 is GET
        final BaseRequest$Settings settings = new BaseRequest$Settings(
                0,
                Config.LAST_FM_API_DOMAIN + "/2.0");

        settings.setGetParam("method","artist.gettopalbums");
        settings.setGetParam("format","json");
        // A null key or artist makes setGetParam leave that param out instead of sending it empty.
        settings.setGetParam("api_key", key);
        settings.setGetParam("artist", artist);

        // Optional params are only sent once their setters have been called, since their fields
        // start null.
        if (limit != null) {
            settings.setGetParam("limit", limit);
        }
        if (page != null) {
            settings.setGetParam("page", page);
        }
        if (autoCorrect != null) {
            settings.setGetParam("autocorrect", autoCorrect);
        }

        return new LastFmTopAlbumsSearchRequest(settings, listener, errorListener);
    }
}
