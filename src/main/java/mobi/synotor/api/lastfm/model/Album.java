/*
 * Holds one album that Gson fills from JSON, with the image key mapped to an array; the two image
 * getters read fixed positions in that array.
 */
package mobi.synotor.api.lastfm.model;

import com.google.gson.annotations.SerializedName;

public class Album {
	private String name;
	
	private String artist;
	
	private String id;
	
	private String url;
	
	@SerializedName("image")
	private Image[] images;

	public String getName() {
		return name;
	}

	public String getArtist() {
		return artist;
	}
	
	/**
	 * This returns entry 2 as the thumbnail and getImageUrl returns entry 3. If the array or the
	 * entry is null, the exception is caught and null is returned.
	 */
	public String getImageThumbnailUrl() {
		String imageUrl = null;
		
		try {
			imageUrl = images[2].imageUrl;
		} catch (NullPointerException e) {
			//No image
		}
		
		return imageUrl;
	}
	
	public String getImageUrl() {
		String imageUrl = null;
		
		try {
			imageUrl = images[3].imageUrl;
		} catch (NullPointerException e) {
			//No image
		}
		
		return imageUrl;
	}
}
