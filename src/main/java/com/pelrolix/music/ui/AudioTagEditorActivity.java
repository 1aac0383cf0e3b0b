/*
 * Reads every column of one media row into an ordered map and shows the pairs in a list, with the
 * file path as a non-list header. The edit button sends message 1 to TagEditorHandler. A pick from
 * the key dialog opens a text dialog, and saving it writes one column with ContentResolver.update,
 * reloads the map and notifies the adapter. TagAdapter rebuilds its key list from listMode and the
 * map on each call, so changing listMode and notifying is enough to switch views.
 */
package com.pelrolix.music.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrolix.music.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The tags of the track in extra "id" as a list: list mode 1 shows the common tags, 2 all of them.
 * The key picker edits one common tag and saves it to the media library.
 */
public class AudioTagEditorActivity extends Activity {
    /**
     * This order is both the picker's item order and the row order in mode 1. The raw column names
     * also serve as the picker labels.
     */
    static final String[] COMMON = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.COMPOSER, MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.YEAR};
    final Handler handler = new TagEditorHandler(this);
    /**
     * Only 2 means all columns; every other value shows the common subset.
     */
    int listMode = 1;
    BaseAdapter adapter;
    Dialog keyPicker;
    /**
     * Insertion order follows the cursor's column order, which mode 2 lists as-is. Values come
     * from getString and may be null.
     */
    private final LinkedHashMap<String, String> tags = new LinkedHashMap<String, String>();
    private Uri uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_editor);
        // Without the extra the id is -1, whose URI matches no row. The map then stays empty and
        // the header text is null.
        uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, getIntent().getLongExtra("id", -1));
        loadTags();

        ListView list = (ListView) findViewById(R.id.tag_list);
        TextView header = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, list, false);
        // DATA is the media store's file path column.
        header.setText(tags.get(MediaStore.Audio.Media.DATA));
        header.setOnClickListener(new NoOpClickListener(this));
        list.addHeaderView(header);
        adapter = new TagAdapter();
        list.setAdapter(adapter);
        findViewById(R.id.tag_mode).setOnClickListener(new SendMessageClickListener(this));
        findViewById(R.id.tag_edit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handler.sendEmptyMessage(1);
            }
        });
        // Built once and reused for every pick.
        keyPicker = new AlertDialog.Builder(this).setTitle(R.string.tag_pick)
                .setItems(COMMON, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        editTag(COMMON[which]);
                    }
                }).create();
    }

    private void loadTags() {
        // Cleared first so a reload after a save drops stale values.
        tags.clear();
        Cursor c = getContentResolver().query(uri, null, null, null, null);
        // A null cursor leaves the map empty.
        if (c == null) return;
        if (c.moveToFirst()) {
            // Only the first row is read; a URI with an id names at most one row.
            for (int i = 0; i < c.getColumnCount(); i++) tags.put(c.getColumnName(i), c.getString(i));
        }
        c.close();
    }

    private ArrayList<String> keys() {
        ArrayList<String> keys = new ArrayList<String>();
        // Mode 2 includes non-tag columns too, such as _id and the path.
        if (listMode == 2) {
            keys.addAll(tags.keySet());
        } else {
            // A common tag is skipped if the row lacks that column, so mode 1 can show fewer than
            // six rows.
            for (String key : COMMON) if (tags.containsKey(key)) keys.add(key);
        }
        return keys;
    }

    private void editTag(final String key) {
        final EditText field = new EditText(this);
        field.setText(tags.get(key));
        new AlertDialog.Builder(this).setTitle(key).setView(field)
                .setPositiveButton(R.string.tag_save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        saveTag(key, field.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    void saveTag(String key, String value) {
        ContentValues values = new ContentValues(1);
        // The value is stored as a string, for example key TRACK with text "5".
        values.put(key, value);
        getContentResolver().update(uri, values, null, null);
        // Reloading from the provider makes the list show what the store actually kept, not what
        // was typed.
        loadTags();
        adapter.notifyDataSetChanged();
    }

    private class TagAdapter extends BaseAdapter {
        public int getCount() {
            // keys() is rebuilt on every call, so counts and rows always match the current
            // listMode and map.
            return keys().size();
        }

        public Object getItem(int position) {
            return keys().get(position);
        }

        public long getItemId(int position) {
            // The position doubles as the id; rows have no stable identity of their own.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles convertView when one is given, since every row uses the same two-line
            // layout.
            View row = convertView != null ? convertView
                    : getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            String key = keys().get(position);
            ((TextView) row.findViewById(android.R.id.text1)).setText(key);
            ((TextView) row.findViewById(android.R.id.text2)).setText(tags.get(key));
            return row;
        }
    }
}
