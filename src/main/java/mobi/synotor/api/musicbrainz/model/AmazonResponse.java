package mobi.synotor.api.musicbrainz.model;

/**
 * A MusicBrainz release with the URL of its Amazon front cover.
 */
public class AmazonResponse {
	private MusicBrainzRelease release;
	private String url;

	public void release(MusicBrainzRelease release) {
		this.release = release;
	}

	public MusicBrainzRelease release() {
		return release;
	}

	public void url(String url) {
		this.url = url;
	}

	public String url() {
		return url;
	}
}
