/*
 * Searches MusicBrainz releases by title and turns the XML reply into a list of
 * MusicBrainzRelease. The Builder sets the address and query parameters. parseResponse strips the
 * XML declaration, reads the rest with Simple XML into MusicBrainzReleaseSearchResult and returns
 * its list. Any parse failure is rethrown as JSONException.
 */
package mobi.synotor.api.musicbrainz.io;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import java.util.List;

import mobi.synotor.api.BaseRequest;
import mobi.synotor.api.musicbrainz.model.MusicBrainzRelease;
import mobi.synotor.api.musicbrainz.model.MusicBrainzReleaseSearchResult;

import org.json.JSONException;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.stream.HyphenStyle;

public class MusicBrainzReleaseSearchRequest extends BaseRequest<List<MusicBrainzRelease>> {
	private static final String URL_EXT = "/ws/1/release";
	private static final String TAG = MusicBrainzReleaseSearchRequest.class.getSimpleName();

	MusicBrainzReleaseSearchRequest(BaseRequest.Settings settings, Listener<List<MusicBrainzRelease>> listener, ErrorListener errorListener) {
		super(settings, listener, errorListener);
	}

	@Override
	protected List<MusicBrainzRelease> parseResponse(String res) throws JSONException {
		// Only this exact declaration text is removed, so a declaration with other quoting or
		// attributes stays in the string.
		res = res.replace("<?xml version=\"1.0\" standalone=\"yes\"?>", "");
		List<MusicBrainzRelease> result = null;

		// HyphenStyle maps Java names to hyphenated XML names, so the field releaseList matches
		// the element release-list.
		HyphenStyle style = new HyphenStyle();
		Format format = new Format(style);
		Persister persister = new Persister(format);

		try {
			// Passing false makes the read non-strict, so XML elements and attributes with no
			// matching field are skipped instead of failing the parse.
			MusicBrainzReleaseSearchResult response = persister.read(
					MusicBrainzReleaseSearchResult.class, res, false);
			result = response.getList();

		} catch (Exception e) {
			e.printStackTrace();
			// BaseRequest hands this to the error listener as a ParseError.
			throw new JSONException(e.toString());
		}

		return result;
	}

	public static class Builder {
		private final String album;

		public Builder(String album) {
			this.album = album;
		}

		public MusicBrainzReleaseSearchRequest build(Listener<List<MusicBrainzRelease>> listener, ErrorListener errorListener) {
			// The search uses only the title. The type=xml parameter asks for the XML form that
			// parseResponse reads.
			BaseRequest.Settings settings = new BaseRequest.Settings(Method.GET, "http://musicbrainz.org" + URL_EXT);
			settings.setGetParam("type", "xml");

			settings.setGetParam("title", album);

			return new MusicBrainzReleaseSearchRequest(settings, listener, errorListener);
		}
	}
}
