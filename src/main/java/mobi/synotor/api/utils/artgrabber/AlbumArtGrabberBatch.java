/*
 * Runs several album art lookups as one batch. add queues a task built with this batch as its
 * completion listener, execute starts every queued task, and cancel passes true to each task's
 * cancel. Each onTaskComplete call removes its task from the queue and records a non-null result
 * under its album name. Once the queue is empty, the batch listener receives a copy of the
 * collected results.
 */
package mobi.synotor.api.utils.artgrabber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AlbumArtGrabberBatch implements AlbumArtGrabberTask.OnTaskCompleteListener {

	private final static String TAG = AlbumArtGrabberBatch.class
			.getSimpleName();

	private final ArrayList<AlbumArtGrabberTask> taskQueue = new ArrayList<AlbumArtGrabberTask>();
	private final HashMap<String, AlbumArtMetadata> results = new HashMap<String, AlbumArtMetadata>();
	private OnBatchCompleteListener listener;

	public void setBatchOnCompleteListener(OnBatchCompleteListener listener) {
		this.listener = listener;
	}

	public void add(String albumName) {
		AlbumArtGrabberTask task = new AlbumArtGrabberTask(this, albumName);
		taskQueue.add(task);
	}

	public void add(String albumName, String artistName) {
		AlbumArtGrabberTask task = new AlbumArtGrabberTask(this, albumName,
				artistName);
		taskQueue.add(task);
	}

	public void cancel() {
		for (AlbumArtGrabberTask task : taskQueue)
			task.cancel(true);
	}

	public void execute() {
		for (AlbumArtGrabberTask task : taskQueue)
			task.execute();
	}

	@Override
	public void onTaskComplete(AlbumArtGrabberTask task, String albumName,
			AlbumArtMetadata mdata) {
		taskQueue.remove(task);
		// A repeated album name overwrites the earlier result, so the map holds at most one entry
		// per name.
		if (albumName != null && mdata != null)
			results.put(albumName, mdata);
		// The listener must be set before the last task finishes. It gets a copy, so later changes
		// to results don't reach it, and an empty batch never calls it because only a completion
		// reaches this check.
		if (taskQueue.isEmpty()) {
			if (listener != null)
				listener.onBatchComplete(new HashMap<String, AlbumArtMetadata>(
						results));
		}
	}

	public interface OnBatchCompleteListener {
		void onBatchComplete(Map<String, AlbumArtMetadata> results);
	}
}
