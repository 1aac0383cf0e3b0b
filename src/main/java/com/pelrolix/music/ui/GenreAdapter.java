/*
 * Binds the fragment's genre map to list rows. Positions map straight to map keys, so the row
 * count reaches the highest key, and rows with no entry are inflated but hidden. Each bind fills
 * in the name, song count and duration and shows the playing indicator for the genre that held the
 * current track. It also asks the fragment to reload when the current track id has changed since
 * the last load.
 */
package com.pelrolix.music.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrolix.music.App;
import com.pelrolix.music.R;
import com.pelrolix.music.utils.MusicUtils;

import java.util.Collections;

class GenreAdapter extends BaseAdapter {
	final GenreListFragment fragment;
	/**
	 * Shown beside the genre whose tracks include the audio id that was current at the last load.
	 */
	private final Drawable playingDrawable;

	GenreAdapter(GenreListFragment genreListFragment) {
		this.fragment = genreListFragment;
        final Resources r = App.getAppResources();
        BitmapFactory.decodeResource(r, R.drawable.albumart_mp_unknown_list);
        

        playingDrawable = r.getDrawable(R.drawable.indicator_ic_mp_playing_list);
		
	}

	/**
	 * For keys {0, 1, 3} the count is 3 + 1 = 4, and row 2 is returned as a hidden view.
	 */
	@Override
    public int getCount() { 
        // Keys can have gaps, so the count runs to the highest key; missing rows are hidden.
        return fragment.genres.isEmpty() ? 0 : Collections.max(fragment.genres.keySet()) + 1; 
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a position that falls inside a gap.
        return fragment.genres.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The reload check runs on every bind, but loadGenres starts a thread only when none is
     * running, so repeated binds start at most one load at a time.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        
        Context context = parent.getContext();
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.genre_list_item, null);
        } else {
            v = convertView;
        }

        View root = v.findViewById(R.id.root);
        if (!fragment.genres.containsKey(position)) {
        	// the data for this row isn't loaded yet, so hide everything
        	root.setVisibility(View.GONE);
        	return v;
        }
        // Make sure root is visible (in case we've been recycled)
        root.setVisibility(View.VISIBLE);

        
        ((TextView)v.findViewById(R.id.line1)).setText(fragment.genres.get(position).name);
        ((TextView)v.findViewById(R.id.line2)).setText(fragment.genres.get(position).songCount +
        		" songs");
        ((TextView)v.findViewById(R.id.duration)).setText(fragment.genres.get(position).durationText);
        
        // Reload the list when the current track has changed
		if (fragment.lastLoadAudioId != MusicUtils.getCurrentAudioId()) 
			fragment.loadGenres();

		ImageView indicatorImage = (ImageView) v.findViewById(R.id.play_indicator);
		if (fragment.genres.get(position).playing) {
			indicatorImage.setImageDrawable(playingDrawable);
		} else {
			indicatorImage.setImageDrawable(null);
		}
        return v;
    }
}
