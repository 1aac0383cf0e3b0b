/*
 * Fetches Cover Art Archive metadata for one release by its MBID, parses the JSON reply with Gson
 * and attaches the release that started the lookup. The Builder takes the MBID from the release
 * and sets the release field that parseResponse hands on to the result.
 */
package mobi.synotor.api.musicbrainz.io;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.GsonBuilder;

import mobi.synotor.api.BaseRequest;
import mobi.synotor.api.musicbrainz.model.CoverArtMetadataResult;
import mobi.synotor.api.musicbrainz.model.MusicBrainzRelease;

public class CoverArtMetadataRequest extends BaseRequest<CoverArtMetadataResult> {
	private static final String TAG = CoverArtMetadataRequest.class.getSimpleName();
	
	MusicBrainzRelease release;
	
	CoverArtMetadataRequest(BaseRequest.Settings settings, Listener<CoverArtMetadataResult> listener, ErrorListener errorListener) {
		super(settings, listener, errorListener);
	}

	@Override
	protected CoverArtMetadataResult parseResponse(String res) {
		// A new Gson instance maps the JSON body onto CoverArtMetadataResult by matching field
		// names.
		CoverArtMetadataResult result = new GsonBuilder().create().fromJson(res, CoverArtMetadataResult.class);
		//attach the MusicBrainzRelease object, so it can
		//be combined with other responses
		result.musicBrainzRelease(release);
		
		return result;
	}
	
	public static class Builder {	
		private final MusicBrainzRelease release;
		private final String mReleaseMBID;

		public Builder(MusicBrainzRelease release) {
			this.release = release;
			this.mReleaseMBID = release.getId();
		}

		public CoverArtMetadataRequest build(Listener<CoverArtMetadataResult> listener, ErrorListener errorListener) {
			BaseRequest.Settings settings = new BaseRequest.Settings(Method.GET, "http://www.coverartarchive.org/release/" + mReleaseMBID);
			
			CoverArtMetadataRequest request = new CoverArtMetadataRequest(settings, listener, errorListener);
			request.release = release;
			
			return request;
		}
	}
}
