/*
 * Gson fills the album list nested under the answer's topalbums object, and getAlbums hands back
 * that list itself.
 */
package mobi.synotor.api.lastfm.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The artist.gettopalbums answer with several albums */
public class TopAlbums {
	@SerializedName("topalbums")
	private Page page;

	public List<TopAlbum> getAlbums() {
		return page.album;
	}

	private static class Page {
		private List<TopAlbum> album;
	}
}
