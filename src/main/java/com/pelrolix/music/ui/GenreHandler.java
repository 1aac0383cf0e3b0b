/*
 * Swaps the loader's pending results into the displayed genre map and refreshes the list, on the
 * thread that created this handler.
 */
package com.pelrolix.music.ui;

import android.os.Handler;
import android.os.Message;

class GenreHandler extends Handler {
	
	final GenreListFragment fragment;

	GenreHandler(GenreListFragment genreListFragment) {
		this.fragment = genreListFragment;
	}

	@Override
    public void handleMessage(Message msg) {
		
		
		switch (msg.what) {
		// With no break, message 0 starts a load and then also runs the swap below.
		case 0:
			fragment.loadGenres();
		case 1:
			fragment.genres.clear();
			fragment.genres.putAll(fragment.pendingGenres);
			fragment.pendingGenres.clear();
			fragment.adapter.notifyDataSetChanged();
			
			break;
		default:
			break;
		}
	}
}
