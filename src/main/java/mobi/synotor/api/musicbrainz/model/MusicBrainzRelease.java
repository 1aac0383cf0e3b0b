package mobi.synotor.api.musicbrainz.model;

/**
 * A release from a MusicBrainz search or artist lookup.
 */
public interface MusicBrainzRelease {
	String getScore();

	String getASIN();

	String getId();

	String getName();

	String getArtistName();

	String getArtistId();
}
