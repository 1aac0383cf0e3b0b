/*
 * Maps a release search XML reply onto Release objects exposed as MusicBrainzRelease.
 * MusicBrainzReleaseSearchRequest reads it with a hyphen style, so camel-case field names match
 * hyphenated element names. The ext namespace carries each release's score, and a release may name
 * one artist and an ASIN.
 */
package mobi.synotor.api.musicbrainz.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@NamespaceList({
	@Namespace(reference="http://musicbrainz.org/ns/mmd-2.0#"),
	@Namespace(reference="http://musicbrainz.org/ns/ext#-2.0", prefix="ext")
})
@Root
public class MusicBrainzReleaseSearchResult {
	public MusicBrainzReleaseSearchResult() {
		
	}
	
	@ElementList
	private List<Release> releaseList;
	
	// Copies the releases into a new interface-typed list, or returns null when the list was never
	// set.
	public List<MusicBrainzRelease> getList() {
		return releaseList != null ? new ArrayList<MusicBrainzRelease>(releaseList) : null;
	}
	
	// With strict=false, the parser skips release children and attributes that have no matching
	// field here.
	@Root(strict = false)
	public static class Release implements MusicBrainzRelease {
		@Override
		public String getScore() {
			return score;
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
			// A missing artist element leaves artist null. The caught exception then keeps the
			// empty string as the result.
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
		
		/**
		 * getScore returns the value of the score attribute in the ext namespace.
		 */
		@Attribute
		@Namespace(reference="http://musicbrainz.org/ns/ext#-2.0")
		private String score;

		@Attribute
		private String id;

		@Attribute
		private String type;

		@Element
		private String title;
		
		@Element(required = false)
		private Artist artist;
		
		@Element(required = false)
		private String asin;

	}

	/** The artist of a release: its MBID and name */
	@Root(strict = false)
	public static class Artist {
		@Attribute
		String id;

		@Element
		String name;
	}
}
