/*
 * Turns each MusicPlayerService call into one synchronous binder transaction. begin starts a
 * parcel, the method writes its arguments, send transacts and checks the reply's exception header,
 * and a typed read takes the result before the reply is recycled. Codes come from the statically
 * imported stub constants, so each method must write its arguments in the order the receiving side
 * reads them for that code. The data parcel is always recycled inside send; the reply is recycled
 * by the calling method, or by send when the transaction fails.
 */
package com.pelrolix.music.remote;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import static com.pelrolix.music.remote.MusicPlayerServiceStub.*;

/**
 * Client side of {@link MusicPlayerServiceStub}: writes each call's arguments under the same
 * transaction code and in the same order that onTransact reads them, and reads the reply after
 * its exception header.
 */
public class PlayerServiceProxy implements MusicPlayerService {

    /**
     * Every call goes through this binder, and asBinder returns it unchanged.
     */
    private final IBinder remote;

    public PlayerServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override public IBinder asBinder() {
        return remote;
    }

    /**
     * Every request parcel carries DESCRIPTOR as its interface token ahead of any arguments.
     */
    private static Parcel begin() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    /**
     * Sends data and returns the reply positioned after the exception header; the caller
     * recycles it. An exception thrown by the service is rethrown here.
     */
    private Parcel send(int code, Parcel data) throws RemoteException {
        // The reply is obtained before the try so that the catch can recycle it.
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 makes the call two-way: transact blocks until the service has filled the
            // reply.
            remote.transact(code, data, reply, 0);
            // This must run before any typed read; without it, readInt or readLong would consume
            // the header instead of the result.
            reply.readException();
            return reply;
        } catch (RuntimeException | RemoteException e) {
            reply.recycle();
            throw e;
        } finally {
            // data is recycled on both paths, so callers must not touch it after send.
            data.recycle();
        }
    }

    private void call(int code) throws RemoteException {
        // For calls with no arguments and no result, only the exception header is checked.
        send(code, begin()).recycle();
    }

    private int callInt(int code) throws RemoteException {
        Parcel reply = send(code, begin());
        // The finally recycles the reply even when the read throws.
        try { return reply.readInt(); } finally { reply.recycle(); }
    }

    private long callLong(int code) throws RemoteException {
        Parcel reply = send(code, begin());
        try { return reply.readLong(); } finally { reply.recycle(); }
    }

    private String callString(int code) throws RemoteException {
        Parcel reply = send(code, begin());
        try { return reply.readString(); } finally { reply.recycle(); }
    }

    /**
     * a is written before b, and the receiving side must read them in that order.
     */
    private void callInts(int code, int a, int b) throws RemoteException {
        Parcel data = begin();
        data.writeInt(a);
        data.writeInt(b);
        send(code, data).recycle();
    }

    /**
     * writeLongArray writes the length first, or -1 for a null list, and the action follows the
     * array.
     */
    private void callList(int code, long[] list, int action) throws RemoteException {
        Parcel data = begin();
        data.writeLongArray(list);
        data.writeInt(action);
        send(code, data).recycle();
    }

    /**
     * Unlike the one-argument callInt, this overload sends a value and reads no result.
     */
    private void callInt(int code, int value) throws RemoteException {
        Parcel data = begin();
        data.writeInt(value);
        send(code, data).recycle();
    }

    /**
     * A null path is written as a null-string marker rather than failing here.
     */
    @Override public void setDataSource(String path) throws RemoteException {
        Parcel data = begin();
        data.writeString(path);
        send(TRANSACTION_setDataSource, data).recycle();
    }

    @Override public void play() throws RemoteException { call(TRANSACTION_play); }
    @Override public void pause() throws RemoteException { call(TRANSACTION_pause); }
    @Override public void stop() throws RemoteException { call(TRANSACTION_stop); }
    @Override public void next() throws RemoteException { call(TRANSACTION_next); }
    @Override public void previous() throws RemoteException { call(TRANSACTION_prev); }
    /**
     * The boolean travels as an int, and any non-zero value counts as playing.
     */
    @Override public boolean isPlaying() throws RemoteException { return callInt(TRANSACTION_isPlaying) != 0; }
    @Override public int getPlaybackState() throws RemoteException { return callInt(TRANSACTION_getPlaybackState); }
    @Override public String getPath() throws RemoteException { return callString(TRANSACTION_getPath); }
    @Override public long getTrackId() throws RemoteException { return callLong(TRANSACTION_getTrackId); }
    @Override public long getAudioId() throws RemoteException { return callLong(TRANSACTION_getAudioId); }
    @Override public String getArtist() throws RemoteException { return callString(TRANSACTION_getArtist); }
    @Override public String getTitle() throws RemoteException { return callString(TRANSACTION_getTitle); }
    @Override public String getAlbumName() throws RemoteException { return callString(TRANSACTION_getAlbumName); }
    @Override public long getAlbumId() throws RemoteException { return callLong(TRANSACTION_getAlbumId); }
    @Override public long getDuration() throws RemoteException { return callLong(TRANSACTION_getDuration); }
    @Override public long getPosition() throws RemoteException { return callLong(TRANSACTION_getPosition); }

    /**
     * This setter also reads a result: the long that the service writes back after the seek.
     */
    @Override public long seekTo(long millisecond) throws RemoteException {
        Parcel data = begin();
        data.writeLong(millisecond);
        Parcel reply = send(TRANSACTION_seek, data);
        try { return reply.readLong(); } finally { reply.recycle(); }
    }

    @Override public long getBufferedPosition() throws RemoteException { return callLong(TRANSACTION_getBufferedPosition); }
    @Override public int getBufferPercent() throws RemoteException { return callInt(TRANSACTION_getBufferPercent); }

    /**
     * The id goes out as a long and comes back as an int index.
     */
    @Override public int getIndexById(long id) throws RemoteException {
        Parcel data = begin();
        data.writeLong(id);
        Parcel reply = send(TRANSACTION_getIndexById, data);
        try { return reply.readInt(); } finally { reply.recycle(); }
    }

    /**
     * Both enqueue calls write the same layout, list then action, and differ only in transaction
     * code.
     */
    @Override public void enqueue(long[] list, int action) throws RemoteException { callList(TRANSACTION_enqueue, list, action); }
    @Override public void enqueueNext(long[] list, int action) throws RemoteException { callList(TRANSACTION_enqueueNext, list, action); }
    @Override public void setShuffleMode(int mode) throws RemoteException { callInt(TRANSACTION_setShuffleMode, mode); }
    @Override public int getShuffleMode() throws RemoteException { return callInt(TRANSACTION_getShuffleMode); }
    @Override public void setRepeatMode(int mode) throws RemoteException { callInt(TRANSACTION_setRepeatMode, mode); }
    @Override public int getRepeatMode() throws RemoteException { return callInt(TRANSACTION_getRepeatMode); }
    /**
     * The queue methods use the playlist-named codes, so getQueueSize sends
     * TRANSACTION_getPlaylistSize.
     */
    @Override public int getQueueSize() throws RemoteException { return callInt(TRANSACTION_getPlaylistSize); }

    /**
     * createLongArray reads the length the service wrote and returns null when it is -1.
     */
    @Override public long[] getQueue() throws RemoteException {
        Parcel reply = send(TRANSACTION_getPlaylist, begin());
        try { return reply.createLongArray(); } finally { reply.recycle(); }
    }

    @Override public int getQueuePosition() throws RemoteException { return callInt(TRANSACTION_getQueuePosition); }
    @Override public void setQueuePosition(int position) throws RemoteException { callInt(TRANSACTION_setPlaylistPosition, position); }
    /**
     * Sends source, then target, under TRANSACTION_replace.
     */
    @Override public void moveQueueItem(int source, int target) throws RemoteException { callInts(TRANSACTION_replace, source, target); }
    @Override public void removeFromQueue(int index) throws RemoteException { callInt(TRANSACTION_removeTrackAt, index); }

    /**
     * Same two-int layout as moveQueueItem, but it has its own code and reads an int back.
     */
    @Override public int removeQueueItemAt(int src, int dst) throws RemoteException {
        Parcel data = begin();
        data.writeInt(src);
        data.writeInt(dst);
        Parcel reply = send(TRANSACTION_removeQueueItemAt, data);
        try { return reply.readInt(); } finally { reply.recycle(); }
    }
}
