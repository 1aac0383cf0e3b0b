package mobi.synotor.api.musicbrainz.model;

/**
 * The Cover Art Archive's metadata of one release: its images, one of them marked front.
 */
public class CoverArtMetadataResult {
	private Image[] images;

	private transient MusicBrainzRelease release;

	public void musicBrainzRelease(MusicBrainzRelease release) {
		this.release = release;
	}

	/**
	 * URL of the front image, or null when the release has none.
	 */
	public String getImageUrl() {
		if (images != null)
			for (Image image : images)
				if (image.front)
					return image.image;
		return null;
	}

	private static class Image {
		private boolean front;
		private String image;
	}
}
