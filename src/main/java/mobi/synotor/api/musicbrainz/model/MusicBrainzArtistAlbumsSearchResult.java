/*
 * Maps an XML document with one artist element whose release-group entries become releases,
 * exposed through the MusicBrainzRelease interface. The artist is built through its annotated
 * constructor. Each release may hold a nested artist of the same class and an optional ASIN.
 */
package mobi.synotor.api.musicbrainz.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class MusicBrainzArtistAlbumsSearchResult {
	public MusicBrainzArtistAlbumsSearchResult() {
		
	}
	
	@Element
	private Artist artist;
	
	/**
	 * Copies the releases into a new list of the interface type. When no release-group entry was
	 * present, the field is null and so is the result.
	 */
	public List<MusicBrainzRelease> getList() {
		return artist.releaseList != null ? new ArrayList<MusicBrainzRelease>(artist.releaseList) : null;
	}
	
	@Root
	private static class Artist {	
		/**
		 * Simple XML fills these values through the constructor, matching each parameter
		 * annotation to the field annotation of the same name below.
		 */
		public Artist(@Element(name = "name") String name, 
				@Element(name = "sort-name") String sortName, 
				@Attribute(name = "id") String id, 
				@Attribute(name = "type") String type) {
			this.id = id;
			this.type = type;
			this.name = name;
			this.sortName = sortName;
		}
		
		@Attribute(name = "id")
		String id;

		@Attribute(name = "type")
		String type;

		@Element(name = "name")
		String name;

		@Element(name = "sort-name")
		String sortName;

		/**
		 * Because the list is inline, release-group entries sit directly under artist with no
		 * wrapping element. With required=false, an artist may have none.
		 */
		@ElementList(required = false,
				type = Release.class,
				entry = "release-group",
				inline = true)
		private List<Release> releaseList;
	}
	
	@Root(strict = false)
	public static class Release implements MusicBrainzRelease {
		/**
		 * No score is parsed for these releases, so every one reports 100.
		 */
		@Override
		public String getScore() {
			return "100";
		}
		
		@Override
		public String getASIN() {
			return this.asin;
		}

		@Override
		public String getId() {
			return this.id;
		}

		@Override
		public String getName() {
			return this.title;
		}

		@Override
		public String getArtistName() {
			// When the release has no artist element, the caught exception leaves the empty string
			// as the result instead of null.
			String artistName = "";
			try {
				artistName = this.artist.name;
			} catch (NullPointerException e) {
			}
			return artistName;
		}

		@Override
		public String getArtistId() {
			String artistId = "";
			try {
				artistId = this.artist.id;
			} catch (NullPointerException e) {
			}
			return artistId;
		}

		@Attribute(name = "id")
		private String id;
		
		@Attribute(name = "type")
		private String type;

		@Element(name = "title")
		private String title;
		
		@Element(required = false)
		private Artist artist;
		
		@Element(required = false)
		private String asin;
	}
}
