/*
 * Shows media store genres in a list and opens a genre's tracks on click. Loading runs on a
 * background GenreLoader thread that fills pendingGenres; GenreHandler then copies those entries
 * into genres and notifies the adapter, so the view reads only genres. A long press builds a
 * context menu for the genre and hands its song ids to setSelection.
 */
package com.pelrolix.music.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelrolix.music.App;
import com.pelrolix.music.R;
import com.pelrolix.music.utils.Analytics;
import com.pelrolix.music.utils.MusicUtils;

import java.util.HashMap;

public class 


GenreListFragment extends BaseTrackFragment implements AdapterView.OnItemClickListener {

    public static GenreListFragment newInstance() {
        return new GenreListFragment();
    }

    private ListView listView;
    
    GenreAdapter adapter;

    /**
     * Keyed by the genre's row position in the media store query, so keys skip any rows the loader
     * dropped.
     */
    HashMap<Integer, GenreInfo> genres = new HashMap<Integer, GenreInfo>();
    /**
     * Written by the loader thread and emptied by the handler after each swap.
     */
    HashMap<Integer, GenreInfo> pendingGenres = new HashMap<Integer, GenreInfo>();

    /**
     * Called when the fragment is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	ViewGroup root = (ViewGroup) inflater.inflate(R.layout.list_normal, container, false);
    
        listView = (ListView) root.findViewById(android.R.id.list);
        
        listView.setOnItemClickListener(this);
        listView.setOnCreateContextMenuListener(this);
        adapter = new GenreAdapter(this);
        listView.setAdapter(adapter);

        loadGenres();
        
        return root;
    }

    @Override
    public void onStart() {
    	super.onStart();
    	Analytics.logEvent("GENGRE");

    }
 
    
    @Override
	public void onRefresh() {
		if (listView != null)
			listView.invalidateViews();
	}

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
    	Intent intent = new Intent(getActivity(),
    			TrackSubsetActivity.class);
    	intent.putExtra("editmode", false);
	    intent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
		// The genre id goes to TrackSubsetActivity as a decimal string in the "genre" extra.
		intent.putExtra("genre", Long.valueOf(genres.get(position).genreId).toString());
		startActivity(intent);
    	Analytics.logEventWithValue("UI", "CLICK", "GENGRE", 0L);
		
	}
    
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    	menu.add(0, 8, 0, R.string.shuffle_all);
        menu.add(0, 0, 0, R.string.add_to_queue);
        menu.add(0, 1, 0, R.string.add_to_playlist);

    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	GenreInfo selectedInfo = genres.get(info.position);

        // Fetches the genre's song ids now and passes them to setSelection, with the genre's name
        // also used as the menu title.
        long [] list = MusicUtils.getSongListForGenre(App.getAppContext(), selectedInfo.genreId);

        menu.setHeaderTitle(selectedInfo.name);
        setSelection(list, selectedInfo.name);
    }

    /**
     * Created together with the fragment, so its messages run on the thread that constructed the
     * fragment.
     */
    Handler handler = new GenreHandler(this);
    
	private Thread loaderThread;
	/**
	 * Holds the audio id that was current when the last load started. The adapter compares it to
	 * spot track changes.
	 */
	long lastLoadAudioId;


	final void loadGenres() {
		// A call made while a load is running is dropped rather than queued, so any change during
		// that load waits for the next trigger.
		if (loaderThread == null || loaderThread.getState() == Thread.State.TERMINATED) {
			loaderThread = new Thread(new GenreLoader(this));
			loaderThread.start();
		}
	}

}
