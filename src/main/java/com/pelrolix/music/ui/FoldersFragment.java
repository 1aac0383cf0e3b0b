/*
 * Builds its list from the music files' paths: onRefresh collects the distinct parent folders,
 * sorted, into an ArrayAdapter. A tap opens HostFragment on the "folder" key with the full path. A
 * long press fetches that folder's track ids for setSelection.
 */
package com.pelrolix.music.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelrolix.music.R;

import java.util.TreeSet;

/**
 * The Folders page: the folders that hold music; a tap shows the tracks of that folder.
 */
public class FoldersFragment extends BaseTrackFragment implements AdapterView.OnItemClickListener {
    ArrayAdapter<String> adapter;

    public static FoldersFragment newInstance() {
        return new FoldersFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.list_normal, container, false);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnCreateContextMenuListener(this);
        // The first fill happens here, after the adapter exists, because onRefresh returns early
        // without one.
        onRefresh();
        return listView;
    }

    @Override
    public void onRefresh() {
        // The adapter is null before onCreateView, and the activity is null once detached.
        if (adapter == null || getActivity() == null) return;
        // The TreeSet drops duplicate folders and sorts them in natural String order, which is
        // case-sensitive.
        TreeSet<String> folders = new TreeSet<String>();
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media.DATA}, MediaStore.Audio.Media.IS_MUSIC + "=1", null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Keeps the path up to the last slash, so "/sdcard/Music/a.mp3" gives
                // "/sdcard/Music". A path with no slash, or one whose only slash is at index 0, is
                // skipped.
                if (path != null && path.lastIndexOf('/') > 0) folders.add(path.substring(0, path.lastIndexOf('/')));
            }
            cursor.close();
        }
        // Replaces the whole list, so folders that no longer hold music disappear.
        adapter.clear();
        adapter.addAll(folders);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // HostFragment matches DATA LIKE "path/%" but not "path/%/%", so only files directly in
        // the folder are listed, not those in subfolders.
        HostFragment.open(this, "folder", adapter.getItem(position));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        String folder = adapter.getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
        // The header shows only the last component, so "/sdcard/Music" gives "Music".
        String name = folder.substring(folder.lastIndexOf('/') + 1);
        HostFragment.addListItems(menu, name);
        menu.add(0, 2, 0, R.string.delete_item);
        // The ids come from a blocking query run when the menu opens.
        setSelection(HostFragment.trackIds(getActivity(), "folder", folder), name);
    }
}
