package mobi.synotor.api.musicbrainz;

import android.os.AsyncTask;

import mobi.synotor.api.utils.AmazonUtils;
import mobi.synotor.api.utils.NetworkUtils;
import mobi.synotor.api.utils.artgrabber.ArtGrabberUtils;

/**
 * Resolves a cover URL off the UI thread, then hands this task to the listener, which reads the
 * result through url().
 */
public class GetCoverArtTask extends AsyncTask<Void, Void, String> {
	private final String mbid;
	private String asin;
	private String url;
	
	private OnTaskCompleteListener listener; 
	
	public GetCoverArtTask(OnTaskCompleteListener onTaskCompleteListener,
			String asin, String mbid) {
		this.asin = asin;
		this.mbid = mbid;
		
		listener = onTaskCompleteListener;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		// The Amazon URL is built before asin is checked; it is kept only when asin is set and
		// Amazon has the image, otherwise ArtGrabber is asked by mbid.
		String url = AmazonUtils.getImageURL(asin);
		
		/**
		 * If ASIN of the album is known and there is Amazon image for this
		 * ASIN, then use the Amazon image URL.
		 * If not, fallback to ArtGrabber.
		 */
		if (asin != null && NetworkUtils.hasAmazonImage(url)) {
			
		} else {
			// Check art grabber
			url = ArtGrabberUtils.getCoverArt(mbid);

		}
		
		return url;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// Stored before the callback so url() already holds the result when the listener runs.
		url = result;
		
		if (listener != null)
			listener.onTaskComplete(this);
	}
	
	public String mbid() {
		return mbid;
	}
	
	public String asin() {
		return asin;
	}
	
	public String url() {
		return url;
	}

	public interface OnTaskCompleteListener {
		void onTaskComplete(GetCoverArtTask task);
	}
}
