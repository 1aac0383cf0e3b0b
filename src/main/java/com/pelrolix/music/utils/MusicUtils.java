package com.pelrolix.music.utils;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.pelrolix.music.R;
import com.pelrolix.music.remote.MusicPlayerService;
import com.pelrolix.music.remote.MusicPlayerServiceStub;
import com.pelrolix.music.ui.MediaPlaybackService;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * App-wide helpers: the connection to the playback service, the current track, track lists from
 * the media library, deleting tracks, the ringtone, and time formatting.
 */
public class MusicUtils {
    private static final String TAG = "MusicUtils";

    /** The bound playback service, or null while no client is connected. */
    public static MusicPlayerService service;
    /** Where album art is kept, one file per album id. */
    public static File albumArtDirectory;

    private static final HashMap<Context, ServiceBinder> connectionMap = new HashMap<Context, ServiceBinder>();

    public static void init(Context context) {
        albumArtDirectory = new File(context.getFilesDir(), "albumart");
        albumArtDirectory.mkdirs();
    }

    /**
     * Starts the playback service and binds to it; callback hears of the connection after
     * {@link #service} is set. Returns null when the bind fails.
     */
    public static ServiceToken bindToService(Context context, ServiceConnection callback) {
        ContextWrapper cw = new ContextWrapper(context);
        Intent intent = new Intent(cw, MediaPlaybackService.class);
        cw.startService(intent);
        ServiceBinder binder = new ServiceBinder(callback);
        if (cw.bindService(intent, binder, 0)) {
            connectionMap.put(cw, binder);
            return new ServiceToken(cw);
        }
        Log.e(TAG, "Failed to bind to service");
        return null;
    }

    public static void unbindFromService(ServiceToken token) {
        if (token == null) return;
        ServiceBinder binder = connectionMap.remove(token.wrappedContext);
        if (binder == null) return;
        token.wrappedContext.unbindService(binder);
        if (connectionMap.isEmpty()) {
            // presumably there is nobody interested in the service at this point
            service = null;
        }
    }

    private static class ServiceBinder implements ServiceConnection {
        final ServiceConnection callback;

        ServiceBinder(ServiceConnection callback) {
            this.callback = callback;
        }

        @Override public void onServiceConnected(ComponentName name, IBinder binder) {
            service = MusicPlayerServiceStub.asInterface(binder);
            if (callback != null) callback.onServiceConnected(name, binder);
        }

        @Override public void onServiceDisconnected(ComponentName name) {
            if (callback != null) callback.onServiceDisconnected(name);
            service = null;
        }
    }

    public static void debugLog(Object o) {
        Log.d(TAG, String.valueOf(o));
    }

    public static void logStackTrace(Throwable t) {
        Log.d(TAG, t.getMessage(), t);
    }

    public static long getCurrentAlbumId() {
        if (service != null) {
            try {
                return service.getAlbumId();
            } catch (RemoteException ex) {
            }
        }
        return -1;
    }

    public static long getCurrentAudioId() {
        if (service != null) {
            try {
                return service.getAudioId();
            } catch (RemoteException ex) {
            }
        }
        return -1;
    }

    /**
     * The track ids of a cursor: its audio_id column where it has one (playlist and genre
     * members), else its _id column.
     */
    public static long[] getTrackIds(Cursor cursor) {
        if (cursor == null) return new long[0];
        int col = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
        if (col < 0) col = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
        long[] list = new long[cursor.getCount()];
        cursor.moveToPosition(-1);
        for (int i = 0; cursor.moveToNext(); i++) list[i] = cursor.getLong(col);
        return list;
    }

    public static long[] getSongListForGenre(Context context, long genreId) {
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                new String[] {MediaStore.Audio.Genres.Members.AUDIO_ID},
                MediaStore.Audio.Media.IS_MUSIC + "=1", null,
                MediaStore.Audio.Genres.Members.DEFAULT_SORT_ORDER);
        try {
            return getTrackIds(cursor);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /** Seconds as m:ss, or h:mm:ss from an hour up. */
    public static String makeTimeString(Context context, long secs) {
        int format = secs < 3600 ? R.string.durationformatshort : R.string.durationformatlong;
        return String.format(Locale.getDefault(), context.getString(format),
                secs / 3600, secs / 60, secs % 60, secs / 60 % 60);
    }

    /** Milliseconds as makeTimeString shows them. */
    public static String formatElapsedTime(Context context, long millis) {
        return makeTimeString(context, millis / 1000);
    }

    /**
     * Deletes the tracks: drops them from the playing queue, removes their rows from the media
     * library and their files from storage.
     */
    public static void deleteTracks(Context context, long[] list) {
        if (list == null || list.length == 0) return;
        StringBuilder where = new StringBuilder(MediaStore.Audio.Media._ID + " IN (");
        String[] args = new String[list.length];
        for (int i = 0; i < list.length; i++) {
            where.append(i > 0 ? ",?" : "?");
            args[i] = String.valueOf(list[i]);
        }
        where.append(")");
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor c = resolver.query(uri, new String[] {MediaStore.Audio.Media.DATA},
                where.toString(), args, null);
        if (service != null) {
            try {
                for (long id : list) {
                    int index;
                    while ((index = service.getIndexById(id)) >= 0) service.removeFromQueue(index);
                }
            } catch (RemoteException ex) {
            }
        }
        resolver.delete(uri, where.toString(), args);
        if (c != null) {
            while (c.moveToNext()) {
                String path = c.getString(0);
                if (path != null && !new File(path).delete()) Log.w(TAG, "Failed to delete file " + path);
            }
            c.close();
        }
        resolver.notifyChange(Uri.parse("content://media"), null);
        Toast.makeText(context, context.getResources().getQuantityString(
                R.plurals.NNNtracksdeleted, list.length, list.length), Toast.LENGTH_SHORT).show();
    }

    /** Deletes the tracks with these ids, as deleteTracks does. */
    public static void deleteItems(Context context, long[] items) {
        deleteTracks(context, items);
    }

    /** Marks the track as a ringtone in the media library and makes it the default ringtone. */
    public static void setAsRingtone(Context context, long id) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = android.content.ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        ContentValues values = new ContentValues(2);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, "1");
        values.put(MediaStore.Audio.Media.IS_ALARM, "1");
        resolver.update(uri, values, null, null);
        Cursor c = resolver.query(uri, new String[] {MediaStore.Audio.Media.TITLE}, null, null, null);
        if (c == null) return;
        try {
            if (c.moveToFirst()) {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                Toast.makeText(context, context.getString(R.string.ringtone_set, c.getString(0)),
                        Toast.LENGTH_SHORT).show();
            }
        } finally {
            c.close();
        }
    }

    public static int getPreferencesResource() {
        return R.xml.preferences;
    }
}
