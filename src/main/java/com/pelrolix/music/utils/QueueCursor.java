package com.pelrolix.music.utils;

import android.database.AbstractCursor;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.MediaStore;

import com.pelrolix.music.App;
import com.pelrolix.music.remote.MusicPlayerService;

import java.util.Arrays;
import java.util.HashMap;

/**
 * A cursor over the service's queue, one row per queue position, with the given media columns of
 * each track read from the media library. moveItem and removeItem change the queue in the service
 * and then reload the rows.
 */
public class QueueCursor extends AbstractCursor {
    private final MusicPlayerService service;
    private final String[] columns;
    private String[][] rows = new String[0][];

    public QueueCursor(MusicPlayerService service, String[] columns) {
        this.service = service;
        this.columns = columns;
        load();
    }

    private void load() {
        long[] queue;
        try {
            queue = service.getQueue();
        } catch (RemoteException e) {
            queue = new long[0];
        }
        HashMap<Long, String[]> tracks = new HashMap<Long, String[]>();
        // A few hundred ids a query: SQLite takes at most 999 arguments in a statement on many devices.
        for (int from = 0; from < queue.length; from += 500) {
            String[] args = new String[Math.min(500, queue.length - from)];
            for (int i = 0; i < args.length; i++) args[i] = String.valueOf(queue[from + i]);
            char[] marks = new char[args.length * 2 - 1];
            Arrays.fill(marks, ',');
            for (int i = 0; i < marks.length; i += 2) marks[i] = '?';
            Cursor c = App.getAppContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    columns, MediaStore.Audio.Media._ID + " IN (" + new String(marks) + ")", args, null);
            if (c != null) {
                int idCol = c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                while (c.moveToNext()) {
                    String[] row = new String[columns.length];
                    for (int i = 0; i < row.length; i++) row[i] = c.getString(i);
                    tracks.put(c.getLong(idCol), row);
                }
                c.close();
            }
        }
        rows = new String[queue.length][];
        for (int i = 0; i < queue.length; i++) {
            rows[i] = tracks.get(queue[i]);
            // A track the library no longer holds keeps its row, so rows stay in step with the queue.
            if (rows[i] == null) {
                rows[i] = new String[columns.length];
                rows[i][getColumnIndex(MediaStore.Audio.Media._ID)] = String.valueOf(queue[i]);
            }
        }
    }

    /** Moves the item at queue position from to position to. */
    public void moveItem(int from, int to) {
        try {
            service.moveQueueItem(from, to);
        } catch (RemoteException e) {
        }
        reload();
    }

    /** Removes the item at queue position which. */
    public void removeItem(int which) {
        try {
            service.removeFromQueue(which);
        } catch (RemoteException e) {
        }
        reload();
    }

    private void reload() {
        load();
        // Tells the adapter that the rows changed.
        super.requery();
    }

    @Override
    public int getCount() {
        return rows.length;
    }

    @Override
    public String[] getColumnNames() {
        return columns;
    }

    @Override
    public String getString(int column) {
        return rows[getPosition()][column];
    }

    @Override
    public short getShort(int column) {
        return (short) getLong(column);
    }

    @Override
    public int getInt(int column) {
        return (int) getLong(column);
    }

    @Override
    public long getLong(int column) {
        String s = getString(column);
        return s == null ? 0 : Long.parseLong(s);
    }

    @Override
    public float getFloat(int column) {
        return (float) getDouble(column);
    }

    @Override
    public double getDouble(int column) {
        String s = getString(column);
        return s == null ? 0 : Double.parseDouble(s);
    }

    @Override
    public boolean isNull(int column) {
        return getString(column) == null;
    }
}
