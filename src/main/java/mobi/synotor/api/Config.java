/*
 * Holds the base URLs that request builders join with endpoint paths; the Last.fm builders add
 * "/2.0" to LAST_FM_API_DOMAIN.
 */
package mobi.synotor.api;

public class Config {
    public static final String MUSICBRAINZ_API_DOMAIN = "http://musicbrainz.org";
    public static final String COVERART_ARCHIVE_API_DOMAIN = "http://www.coverartarchive.org";
    public static final String LAST_FM_API_DOMAIN = "http://ws.audioscrobbler.com";

    public static final String MOBILE_API_DOMAIN = "http://backend.example";
}
