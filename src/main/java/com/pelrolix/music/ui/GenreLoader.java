/*
 * Reads every genre from the external media store on a worker thread. For each genre it counts the
 * tracks, sums their durations and marks the genre if it holds the current track. Results collect
 * in pendingGenres keyed by cursor position, then message 1 tells the handler to publish them.
 */
package com.pelrolix.music.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.pelrolix.music.App;
import com.pelrolix.music.utils.MusicUtils;

class GenreLoader implements Runnable {

    final GenreListFragment fragment;

	GenreLoader(GenreListFragment genreListFragment) {
		this.fragment = genreListFragment;
	}

	public void run() {
		String [] cols = new String [] {
				MediaStore.Audio.Genres.NAME,
				BaseColumns._ID
				};


		String [] mcols = new String [] {
				MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.DURATION,
				};

		fragment.pendingGenres.clear();
		// Recorded before querying, so the adapter can later tell that the track has changed since
		// this load.
		fragment.lastLoadAudioId = MusicUtils.getCurrentAudioId();


		// query the media database for all genres on external storage
		ContentResolver resolver = App.getAppContext().getContentResolver();
		Cursor c = resolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, cols, null, null, null); 

		if (c != null) {

			if (c.moveToFirst()) {
				do {

					int nameIndex;
					int idIndex;
					try {
						nameIndex = c.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME);
						idIndex = c.getColumnIndexOrThrow(BaseColumns._ID); 
						
					} catch (IllegalArgumentException ex) {
						continue;
					}
					 
					String name = c.getString(nameIndex);
					
					long genreId = Long.parseLong(c.getString(idIndex));

					Cursor tc = resolver.query(MediaStore.Audio.Genres.Members.getContentUri("external", genreId), mcols, null, null, null); 
					int mIdIndex;
					int mDurationIndex;
					int totalTracks;
					long first;
					try {
						// A null member cursor fails here, and an empty one fails at getString
						// after moveToFirst; both land in the catch, so genres without members
						// never reach pendingGenres.
						mIdIndex = tc.getColumnIndexOrThrow(BaseColumns._ID);
						mDurationIndex = tc.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
						totalTracks = tc.getCount();
						tc.moveToFirst();
						first = Long.parseLong(tc.getString(mIdIndex));
					} catch (Exception ex) {
						if (tc != null) {
							tc.close();
						}
						continue;
					}

					GenreInfo info = new GenreInfo(fragment, name, totalTracks, genreId, first);
					
					long duration = 0;

					do { 
						try {
							// A null or non-numeric value throws NumberFormatException, a subclass
							// of IllegalArgumentException; that skips this track's duration and
							// playing check but keeps the loop going.
							duration += Long.parseLong(tc.getString(mDurationIndex));
							if (Long.parseLong(tc.getString(mIdIndex)) == fragment.lastLoadAudioId)
								info.playing = true;
						} catch (IllegalArgumentException ex) {
						}
					} while (tc.moveToNext());
					
					if (tc != null) {
						tc.close();
					}
					
					
					int seconds = 0;
					if (duration > 0) {
						// For tracks of 180000 and 240000 ms the total is 420000 ms, which gives
						// 420 seconds for the time string; a total under one second gives empty
						// text.
						seconds = (int) (duration / 1000);
					}
					
					if (seconds == 0) info.durationText = "";
					else info.durationText = MusicUtils.makeTimeString(
							App.getAppContext(), seconds);

					
					// Keys come from the genre cursor's position, so skipped genres leave gaps
					// that the adapter hides.
					fragment.pendingGenres.put(c.getPosition(), info);

				} while (c.moveToNext());				
			} 
		}
		if (c != null) {
			c.close();
		}
		
		// Drops any queued messages, including an earlier publish, so only this result gets
		// posted.
		fragment.handler.removeCallbacksAndMessages(null);
		fragment.handler.sendEmptyMessage(1);
    	
	}

}
