package mobi.synotor.api.musicbrainz.model;

/**
 * An artist from a MusicBrainz artist search.
 */
public interface MusicBrainzArtist {
	String score();

	String mbid();

	String name();

	String disambiguation();
}
