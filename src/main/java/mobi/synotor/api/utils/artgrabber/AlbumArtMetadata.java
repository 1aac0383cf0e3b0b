package mobi.synotor.api.utils.artgrabber;

/**
 * The album art found for a query: the release's MBID and ASIN, the image URL and its size.
 */
public class AlbumArtMetadata {
	private final String query;
	private String MBID;
	private String ASIN;
	private String url;
	private int width;
	private int height;

	public AlbumArtMetadata(String query) {
		this.query = query;
	}

	public String getMBID() {
		return MBID;
	}

	public void setMBID(String MBID) {
		this.MBID = MBID;
	}

	public String getASIN() {
		return ASIN;
	}

	public void setASIN(String ASIN) {
		this.ASIN = ASIN;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
