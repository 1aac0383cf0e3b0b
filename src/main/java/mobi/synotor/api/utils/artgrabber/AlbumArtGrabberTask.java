package mobi.synotor.api.utils.artgrabber;

import android.os.AsyncTask;

/**
 * Looks up one album's art off the UI thread, by album name or by album and artist, and reports
 * the result, null when none was found, to its listener.
 */
public class AlbumArtGrabberTask extends AsyncTask<Void, Void, AlbumArtMetadata> {
	private final OnTaskCompleteListener listener;
	private final String albumName;
	private final String artistName;

	public AlbumArtGrabberTask(OnTaskCompleteListener listener, String albumName) {
		this(listener, albumName, null);
	}

	public AlbumArtGrabberTask(OnTaskCompleteListener listener, String albumName,
			String artistName) {
		this.listener = listener;
		this.albumName = albumName;
		this.artistName = artistName;
	}

	@Override
	protected AlbumArtMetadata doInBackground(Void... params) {
		if (artistName == null)
			return ArtGrabberUtils.getAlbumArt(albumName);
		return ArtGrabberUtils.getAlbumArt(albumName, artistName);
	}

	@Override
	protected void onPostExecute(AlbumArtMetadata result) {
		if (listener != null)
			listener.onTaskComplete(this, albumName, result);
	}

	public interface OnTaskCompleteListener {
		void onTaskComplete(AlbumArtGrabberTask task, String albumName,
				AlbumArtMetadata mdata);
	}
}
