/*
 * Base for the library pages: holds the selection that a context menu acts on and carries out the
 * shared menu actions. A subclass calls setSelection, and setPlaylistUri for playlists, when it
 * builds its menu; onContextItemSelected then maps the numeric item id to play, queue, add to
 * playlist, delete, ringtone, tag editing, search or share. The selection is kept in static
 * fields, so all instances and the delete listeners see the last selection made on any page.
 * Subclasses supply onRefresh, which MainPagerAdapter.refreshAll calls on every page.
 */
package com.pelrolix.music.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.pelrolix.music.App;
import com.pelrolix.music.R;
import com.pelrolix.music.remote.MusicPlayerService;
import com.pelrolix.music.remote.ServiceProvider;
import com.pelrolix.music.utils.Analytics;
import com.pelrolix.music.utils.MusicUtils;
import com.pelrolix.music.utils.PlaylistChooser;

public abstract class BaseTrackFragment extends Fragment {

    //Selection information for the context menu options
    protected static long[] trackIds;
    /**
     * Static so DeleteTracksListener and DeletePlaylistListener can read the selection without a
     * reference to the page that made it; a new selection on any page replaces it for all.
     */
    protected static String name;
    protected static Uri playlistUri;

    protected void setSelection(long[] ids, String newName) {
        name = newName;
        trackIds = ids;
    }

    protected void setPlaylistUri(Uri uri) {
        playlistUri = uri;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item ids are plain numbers given when the menu is built: 8 play, 0 queue, 1 add to
        // playlist, 7 delete playlist, 2 delete tracks, 6 ringtone, 5 tag editor, 3 search, 4
        // share.
        switch (item.getItemId()) {
            // Plays from index 0; with no activity the break falls through to the superclass
            // handling.
            case 8:
                BaseMusicActivity activity = (BaseMusicActivity) getActivity();
                if (activity != null) {
                    activity.playTracks(trackIds, 0, true);
                    return true;
                }
                break;

            case 0:
                activity = (BaseMusicActivity) getActivity();
                // Returns true even when there is no activity, so the item counts as handled
                // either way.
                if (activity != null) activity.enqueueTracks(trackIds);
                Analytics.logEventWithValue("UI", "CLICK", "queue", 0L);
                return true;

            case 1:
                new PlaylistChooser(getActivity(), getChildFragmentManager(), trackIds).show();
                Analytics.logEventWithValue("UI", "CLICK", "playlist", 0L);
                return true;

            case 7:
                confirmDeletePlaylist();
                Analytics.logEventWithValue("UI", "CLICK", "delete_playlist", 0L);
                return true;

            case 2:
                confirmDelete();
                Analytics.logEventWithValue("UI", "CLICK", "delete", 0L);
                return true;

            case 6:
                Analytics.logEventWithValue("UI", "CLICK", "ringtone", 0L);
                // The ringtone, details and share actions use only trackIds[0], the first selected
                // id.
                MusicUtils.setAsRingtone(getActivity(),trackIds[0]);
                return true;

            case 5:
                Analytics.logEventWithValue("UI", "CLICK", "details", 0L);
                Bundle bundle = new Bundle();
                bundle.putLong("id", trackIds[0]);

                Intent tagEditorIntent = new Intent();
                tagEditorIntent.setClass(getActivity(), AudioTagEditorActivity.class);
                tagEditorIntent.putExtras(bundle);

                // A negative request code starts the editor like startActivity, so no result comes
                // back to onActivityResult.
                startActivityForResult(tagEditorIntent, -1);
                return true;

            case 3:
                onSearch();
                Analytics.logEventWithValue("UI", "CLICK", "search", 0L);
                return true;

            case 4:
                onShare();
                Analytics.logEventWithValue("UI", "CLICK", "share", 0L);
                return true;
        }
        return super.onContextItemSelected(item);
    }

    void onSearch() {
        Intent i = new Intent();
        i.setAction(MediaStore.INTENT_ACTION_MEDIA_SEARCH);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, "audio/*");
        // The chooser title and the search query both use the selection's display name.
        String title = getString(R.string.mediasearch, name);
        i.putExtra(SearchManager.QUERY, name);
        startActivity(Intent.createChooser(i, title));
    }

    void onShare() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("audio/*");
        // The stream URI appends the track id to the external audio content URI; for example id 42
        // gives that URI followed by "/42".
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + trackIds[0]));
        startActivity(Intent.createChooser(share, getString(R.string.mediashare, name)));
    }

    void confirmDelete() {
        // Pressing yes hands the delete to DeleteTracksListener, which reads the static selection;
        // cancel only closes the dialog.
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(getActivity().getResources().getString(R.string.playlist_delete_confirmation, name))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DeleteTracksListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
    }

    private void confirmDeletePlaylist() {
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(App.getAppResources().getString(R.string.playlist_delete_confirmation, name))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DeletePlaylistListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
    }
    
    MusicPlayerService getPlayer() {
        // Returns null while detached, while the activity is finishing, or when the activity does
        // not implement ServiceProvider, so every caller has to handle null.
        return getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof ServiceProvider ? ((ServiceProvider) getActivity()).getPlayerService() : null;
    }

    public abstract void onRefresh();

}
