/*
 * Sends a GET to the Amazon image URL built from a release's ASIN, then pairs that release with
 * the URL in an AmazonResponse. The constructor is package-private, so code outside the package
 * goes through the Builder. The Builder also fills in the release field that parseResponse reads.
 */
package mobi.synotor.api.musicbrainz.io;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import mobi.synotor.api.BaseRequest;
import mobi.synotor.api.musicbrainz.model.AmazonResponse;
import mobi.synotor.api.musicbrainz.model.MusicBrainzRelease;
import mobi.synotor.api.utils.AmazonUtils;

public class AmazonCoverArtRequest extends BaseRequest<AmazonResponse> {
	private static final String TAG = AmazonCoverArtRequest.class.getSimpleName();
	
	MusicBrainzRelease release;
	
	AmazonCoverArtRequest(BaseRequest.Settings settings, Listener<AmazonResponse> listener, ErrorListener errorListener) {
		super(settings, listener, errorListener);
	}

	/**
	 * The body in res is not read. The URL is worked out again from the release's ASIN, so the
	 * result holds the same address that was requested.
	 */
	@Override
	protected AmazonResponse parseResponse(String res) {
		/**
		 * We have the real data in MusicBrainzRelease object,
		 * and URL to front cover picture in Amazon database.
		 * 
		 * Create new object with all data, needed to display
		 * the album.
		 */
		AmazonResponse response = new AmazonResponse();
		response.release(release);
		getBodyContentType();
		response.url(AmazonUtils.getImageURL(release.getASIN()));
		
		return response;
	}
	
	public static class Builder {	
		private final MusicBrainzRelease release;
		private final String asin;

		public Builder(MusicBrainzRelease release) {
			this.release = release;
			// The ASIN is read once here for build, while parseResponse asks the release for it
			// again when the reply arrives.
			this.asin = release.getASIN();
		}

		public AmazonCoverArtRequest build(Listener<AmazonResponse> listener, ErrorListener errorListener) {
			BaseRequest.Settings settings = new BaseRequest.Settings(Method.GET, AmazonUtils.getImageURL(asin));
			
			AmazonCoverArtRequest request = new AmazonCoverArtRequest(settings, listener, errorListener);
			request.release = release;
			
			return request;
		}
	}
}
