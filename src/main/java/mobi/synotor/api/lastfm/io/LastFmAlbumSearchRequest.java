/*
 * Builds and parses a Last.fm album search. Builder copies the API key, album title and optional
 * limit and page into BaseRequest.Settings as GET parameters, which BaseRequest.getUrl appends to
 * the URL. When Volley delivers the body, BaseRequest.parseNetworkResponse decodes it and calls
 * parseResponse. That method walks results.albummatches.album and maps each entry with Gson to
 * Album, and the list then reaches the listener.
 */
package mobi.synotor.api.lastfm.io;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import mobi.synotor.api.BaseRequest;
import mobi.synotor.api.Config;
import mobi.synotor.api.lastfm.model.Album;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LastFmAlbumSearchRequest extends BaseRequest<List<Album>> {
    private static final String TAG = LastFmAlbumSearchRequest.class.getSimpleName();
    private static final String URL_EXT = "/2.0";

    /**
     * Package-private, so instances come from LastFmAlbumSearchRequest.Builder, which fills in the
     * Settings.
     */
    LastFmAlbumSearchRequest(BaseRequest.Settings settings, Listener<List<Album>> listener, ErrorListener errorListener) {
        super(settings, listener, errorListener);
    }

    @Override
    protected List<Album> parseResponse(String json) throws JSONException {
        List<Album> result = new ArrayList<>();
        // A missing "results" or "albummatches" throws JSONException, which BaseRequest turns
        // into an error response.
        JSONObject matches = new JSONObject(json).getJSONObject("results")
                .getJSONObject("albummatches");
        Gson gson = new GsonBuilder().create();

        // Multiple results on page come as an array, one result as a single object
        JSONArray albums = matches.optJSONArray("album");
        if (albums != null) {
            for (int i = 0; i < albums.length(); i++) {
                // Each element is turned back into text because Gson is given JSON strings here,
                // not org.json objects.
                result.add(gson.fromJson(albums.getJSONObject(i).toString(), Album.class));
            }
        } else if (matches.optJSONObject("album") != null) {
            result.add(gson.fromJson(matches.getJSONObject("album").toString(), Album.class));
        }
        return result;
    }

    public static class Builder {
        private final String key;
        private final String album;
        /**
         * Limit and page stay null until set, so build sends no such parameter unless the caller
         * asked for one.
         */
        private String limit;
        private String page;

        public Builder(String key, String album) {
            this.key = key;
            this.album = album;
        }

        public Builder setLimit(int limit) {
            // setLimit(20) stores "20"; the value is not range-checked here.
            this.limit = Integer.toString(limit);
            return this;
        }

        public Builder setPage(int page) {
            this.page = Integer.toString(page);
            return this;
        }

        /**
         * Each call makes a fresh Settings, so one Builder can build several independent requests
         * with the same parameters.
         */
        public LastFmAlbumSearchRequest build(Listener<List<Album>> listener, ErrorListener errorListener) {
            final BaseRequest.Settings settings = new BaseRequest.Settings(
                    Method.GET,
                    Config.LAST_FM_API_DOMAIN + "/2.0");

            settings.setGetParam("method","album.search");
            settings.setGetParam("format","json");
            // A null key or album is removed by setGetParam rather than sent, so the request then
            // goes out without that parameter.
            settings.setGetParam("api_key", key);
            settings.setGetParam("album", album);

            if (limit != null) {
                settings.setGetParam("limit", limit);
            }
            if (page != null) {
                settings.setGetParam("page", page);
            }

            return new LastFmAlbumSearchRequest(settings, listener, errorListener);
        }
    }
}
