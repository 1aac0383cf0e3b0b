package mobi.synotor.api.lastfm.io;

import com.a.a.u;
import com.a.a.v;

import java.util.ArrayList;
import java.util.List;

import mobi.synotor.api.BaseRequest;
import mobi.synotor.api.BaseRequest$Settings;
import mobi.synotor.api.lastfm.model.Album;

public class LastFmAlbumSearchRequest extends BaseRequest<List<Album>> {
    private static final String TAG = LastFmAlbumSearchRequest.class.getSimpleName();
    private static final String URL_EXT = "/2.0";

    /**
     * Package-private, so instances come from LastFmAlbumSearchRequest$Builder, which fills in the
     * Settings.
     */
    LastFmAlbumSearchRequest(BaseRequest$Settings settings, v<List<Album>> listener, u errorListener) {
        super(settings, listener, errorListener);
    }

    @Override
    protected List<Album> parseResponse(String json) {
        List<Album> result = new ArrayList<>();
        return result;
    }
}
