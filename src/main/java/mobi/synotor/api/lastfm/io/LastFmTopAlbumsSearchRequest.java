/*
 * Builds and parses a Last.fm artist.gettopalbums request. Builder turns the API key, artist name
 * and optional limit, page and autocorrect flag into GET parameters in BaseRequest.Settings.
 * BaseRequest.parseNetworkResponse calls parseResponse with the decoded body, and parseResponse
 * looks at topalbums.album. An array means the whole body is mapped by Gson to TopAlbums, a single
 * object yields a one-element list, and anything else gives an empty list.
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
import mobi.synotor.api.lastfm.model.TopAlbum;
import mobi.synotor.api.lastfm.model.TopAlbums;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LastFmTopAlbumsSearchRequest extends BaseRequest<List<TopAlbum>> {
    private static final String TAG = LastFmTopAlbumsSearchRequest.class.getSimpleName();
    private static final String URL_EXT = "/2.0";

    /**
     * Package-private, so instances come from LastFmTopAlbumsSearchRequest.Builder.
     */
    LastFmTopAlbumsSearchRequest(BaseRequest.Settings settings, Listener<List<TopAlbum>> listener, ErrorListener errorListener) {
        super(settings, listener, errorListener);
    }

    @Override
    protected List<TopAlbum> parseResponse(String json) throws JSONException {
        List<TopAlbum> result = new ArrayList<>();
        JSONObject root = new JSONObject(json);

        // A body without "topalbums" throws JSONException out of this method, and BaseRequest
        // reports it as a ParseError.
        JSONObject topAlbumsObject = root.getJSONObject("topalbums");

        JSONArray albums = null;
        // albums stays null when "album" is absent or not an array; the branch below then tries it
        // as an object.
        try {
            // Multiple results on page
            albums = topAlbumsObject.getJSONArray("album");
        }
        catch (JSONException e) {
            // One result on page
            // Do nothing
        }

        Gson gson = new GsonBuilder().create();
        TopAlbums topAlbums;

        // Handle TopAlbum parsing as a list or single object
        if(albums == null) {
            // getJSONObject throws when "album" is missing or of another type, which here means an
            // empty list rather than an error response.
            try {
                JSONObject album = topAlbumsObject.getJSONObject("album");
                TopAlbum topAlbum = gson.fromJson(album.toString(), TopAlbum.class);
                result.add(topAlbum);
                return result;
            }
            catch (JSONException e) {
                // No album on page
                return result;
            }
        }

        // Only the array case gets here: Gson maps the whole body again, and result is replaced by
        // the list from TopAlbums.getAlbums().
        topAlbums = gson.fromJson(json, TopAlbums.class);
        result = topAlbums.getAlbums();

        return result;
    }

    public static class Builder {
        private final String key;
        private final String artist;
        private String limit;
        private String page;
        /**
         * Null until setAutoCorrect is called, so autocorrect is sent only on request; true
         * becomes "1" and false becomes "0".
         */
        private String autoCorrect;

        public Builder(String key, String artist) {
            this.key = key;
            this.artist = artist;
        }

        public Builder setLimit(int limit) {
            this.limit = Integer.toString(limit);
            return this;
        }

        public Builder setPage(int page) {
            this.page = Integer.toString(page);
            return this;
        }

        public Builder setAutoCorrect(boolean autoCorrect) {
            this.autoCorrect = autoCorrect ? "1" : "0";
            return this;
        }

        /**
         * With setPage(2) and setAutoCorrect(true), the query carries method, format, api_key and
         * artist plus page=2 and autocorrect=1, in HashMap order.
         */
        public LastFmTopAlbumsSearchRequest build(Listener<List<TopAlbum>> listener, ErrorListener errorListener) {
            final BaseRequest.Settings settings = new BaseRequest.Settings(
                    Method.GET,
                    Config.LAST_FM_API_DOMAIN + "/2.0");

            settings.setGetParam("method","artist.gettopalbums");
            settings.setGetParam("format","json");
            settings.setGetParam("api_key", key);
            settings.setGetParam("artist", artist);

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
}
