package mobi.synotor.api.lastfm.model;

import com.google.gson.annotations.SerializedName;

/** One size of a last.fm image */
public class Image {
	@SerializedName("#text")
	String imageUrl;

	String size;
}
