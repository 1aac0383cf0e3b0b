/*
 * Maps an artist search XML reply whose artist list becomes MusicBrainzArtist objects. The mmd-1.0
 * namespace is the default, and the ext namespace carries each artist's score attribute.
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
	@Namespace(reference="http://musicbrainz.org/ns/mmd-1.0#"),
	@Namespace(reference="http://musicbrainz.org/ns/ext-1.0#", prefix="ext")
})
@Root
public class MusicBrainzArtistSearchResult {
	public MusicBrainzArtistSearchResult() {
		
	}

	@ElementList
	private List<Artist> artistList;
	
	// Builds a new list on every call. artistList is a required element list, so a successful
	// parse leaves it non-null.
	public List<MusicBrainzArtist> getList() {
		return new ArrayList<MusicBrainzArtist>(artistList);
	}
	
	@Root(strict = false)
	public static class Artist implements MusicBrainzArtist{
		/**
		 * The score is read from the attribute in the ext namespace, not from a plain score
		 * attribute.
		 */
		@Attribute
		@Namespace(reference = "http://musicbrainz.org/ns/ext-1.0#")
		private String score;
		
		@Attribute
		public String id;
		
		@Element
		public String name;
		
		@Element(required = false)
		public String disambiguation;
		
		@Override
		public String score() {
			return score;
		}
		
		@Override
		public String mbid() {
			return id;
		}
		
		@Override
		public String name() {
			return name;
		}
		
		@Override
		public String disambiguation() {
			return disambiguation;
		}
	}
}
