/*
 * Adds tracks to a playlist the user picks in a dialog. show passes the track ids to ChooserDialog
 * through its fragment arguments, and the dialog lists the existing playlists by name plus a final
 * new-playlist item. Picking a playlist appends the tracks. Picking the last item opens a second
 * dialog for a name, whose OK button comes back to the same onClick, creates the playlist and then
 * appends. addToPlaylist numbers the new members after those already present.
 */
package com.pelrolix.music.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrolix.music.R;

/**
 * Lets the user pick a playlist, or name a new one, and adds the given tracks at its end.
 */
public class PlaylistChooser {
    private final FragmentManager fragmentManager;
    private final long[] ids;

    public PlaylistChooser(Activity activity, FragmentManager fragmentManager, long[] ids) {
        this.fragmentManager = fragmentManager;
        this.ids = ids;
    }

    public void show() {
        ChooserDialog dialog = new ChooserDialog();
        Bundle args = new Bundle();
        // Fragment arguments are kept when the system recreates the fragment, so the ids outlive
        // this chooser.
        args.putLongArray("ids", ids);
        dialog.setArguments(args);
        dialog.show(fragmentManager, "playlist_chooser");
    }

    /** Adds the tracks at the end of the playlist, in their order. */
    static void addToPlaylist(ContentResolver resolver, long playlistId, long[] ids) {
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        Cursor c = resolver.query(members, new String[]{MediaStore.Audio.Playlists.Members._ID}, null, null, null);
        // New tracks are numbered on from the current member count: with 3 members, two ids get
        // play orders 3 and 4, and a failed query starts them at 0.
        int base = c == null ? 0 : c.getCount();
        if (c != null) c.close();
        ContentValues[] values = new ContentValues[ids.length];
        for (int i = 0; i < ids.length; i++) {
            values[i] = new ContentValues();
            values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, ids[i]);
            values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + i);
        }
        resolver.bulkInsert(members, values);
    }

    /** The playlist list, with "new playlist" as its last item. */
    public static class ChooserDialog extends DialogFragment implements DialogInterface.OnClickListener {
        private long[] playlistIds;
        private String[] names;
        private EditText nameField;
        // Kept for the name dialog, whose button is clicked after this fragment is gone.
        private Activity activity;
        private long[] ids;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            activity = getActivity();
            ids = getArguments().getLongArray("ids");
            Cursor c = activity.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME},
                    null, null, MediaStore.Audio.Playlists.NAME);
            int count = c == null ? 0 : c.getCount();
            playlistIds = new long[count];
            // One extra slot holds the new-playlist item at index count; with no cursor, count is
            // 0 and that item is the whole list.
            names = new String[count + 1];
            for (int i = 0; i < count && c.moveToNext(); i++) {
                playlistIds[i] = c.getLong(0);
                names[i] = c.getString(1);
            }
            if (c != null) c.close();
            names[count] = getString(R.string.new_playlist);
            return new AlertDialog.Builder(activity)
                    .setTitle(R.string.add_to_playlist)
                    .setItems(names, this)
                    .create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // BUTTON_POSITIVE is negative, so it never matches a list index; it only arrives from
            // the name dialog, after nameField was created below.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                String name = nameField.getText().toString().trim();
                // A blank name closes the dialog without creating a playlist.
                if (name.length() == 0) return;
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Playlists.NAME, name);
                Uri uri = activity.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                // The new playlist's id is the last path segment of the inserted row's URI; if
                // insert returns null, nothing is added.
                if (uri != null) add(Long.parseLong(uri.getLastPathSegment()), name);
            } else if (which < playlistIds.length) {
                add(playlistIds[which], names[which]);
            } else {
                nameField = new EditText(activity);
                // Suggests a name numbered one past the playlist count, e.g. 5 when 4 playlists
                // exist.
                nameField.setText(getString(R.string.new_playlist_name, playlistIds.length + 1));
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.new_playlist)
                        .setView(nameField)
                        .setPositiveButton(android.R.string.ok, this)
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        }

        private void add(long playlistId, String name) {
            addToPlaylist(activity.getContentResolver(), playlistId, ids);
            Toast.makeText(activity, activity.getResources().getQuantityString(R.plurals.NNNtrackstoplaylist,
                    ids.length, ids.length, name), Toast.LENGTH_SHORT).show();
        }
    }
}
