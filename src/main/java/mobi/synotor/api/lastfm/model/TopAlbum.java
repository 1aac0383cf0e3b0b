/*
 * Gson model of one ranked album, where the @attr key fills the attribute field. The artist name
 * comes from a nested object, and the image URLs come from fixed positions in the image array, as
 * in Album.
 */
package mobi.synotor.api.lastfm.model;

import com.google.gson.annotations.SerializedName;

/** TopAlbum returned from last.fm */
public class TopAlbum {
	
	@SerializedName("@attr")
	private Attr attribute;

	private String name;
	private Artist artist;
	private String mbid;
	private String playcount;
	private String url;

	/** Album {@link Image} class */
	@SerializedName("image")
	private Image[] images;

	public String getName() {
		return name;
	}

	/**
	 * Returns the name field of the nested Artist object that Gson filled from the artist key.
	 */
	public String getArtist() {
		return artist.name;
	}

	/**
	 * Entry 2 serves as the thumbnail and entry 3, in getImageUrl, as the full image. A null array
	 * or entry is caught, so the getter returns null instead of throwing.
	 */
	public String getImageThumbnailUrl() {
		String imageUrl = null;

		try {
			imageUrl = images[2].imageUrl;
		} catch (NullPointerException e) {
			// No image
		}

		return imageUrl;
	}

	public String getImageUrl() {
		String imageUrl = null;

		try {
			imageUrl = images[3].imageUrl;
		} catch (NullPointerException e) {
			// No image
		}

		return imageUrl;
	}
	
	/** TopAlbum artist information */
	public class Artist {
		private String name;
		private String mbid;
		private String url;
	}

	/** TopAlbum attribute */
	public class Attr {
		private String rank;
	}
}
