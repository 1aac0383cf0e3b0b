/*
 * Receives Binder transactions for the music player and turns each into a call on the abstract
 * MusicPlayerService methods that a subclass implements. onTransact matches the transaction code,
 * checks the interface token, and reads the arguments from data in a fixed order. It then calls
 * the method and writes writeNoException, followed by any result, to reply. asInterface is the
 * client entry point: it returns the local object for callers in the same process and otherwise
 * wraps the binder in PlayerServiceProxy. The codes and the order of reads must match what the
 * proxy writes, or arguments are read as the wrong values.
 */
package com.pelrolix.music.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder stub that dispatches remote calls to a {@link MusicPlayerService} implementation.
 */
public abstract class MusicPlayerServiceStub extends Binder implements MusicPlayerService {
    /**
     * The stub is itself the Binder, so it returns this.
     */
    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * attachInterface records this object under DESCRIPTOR. That lets queryLocalInterface in
     * asInterface find it for in-process callers, so their calls skip parceling.
     */
    public MusicPlayerServiceStub() {this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Clients write this token first and enforceInterface compares it. Both sides must use the
     * same string, so changing it breaks every client built against the old one.
     */
    public static final String DESCRIPTOR = "com.pelrolix.music.interfaces.IPixiMusicPlayerService";

    /**
     * Codes are consecutive from 1 and travel over the wire; renumbering or reusing one breaks
     * clients compiled with the old numbers. Where a name differs from the method it dispatches
     * to, the mapping is noted on that code.
     */
    static final int TRANSACTION_isPlaying = 1;
    static final int TRANSACTION_play = 2;
    static final int TRANSACTION_pause = 3;
    static final int TRANSACTION_stop = 4;
    static final int TRANSACTION_next = 5;
    /**
     * Dispatched to previous().
     */
    static final int TRANSACTION_prev = 6;
    static final int TRANSACTION_getPosition = 7;
    static final int TRANSACTION_getDuration = 8;
    /**
     * Dispatched to seekTo(long).
     */
    static final int TRANSACTION_seek = 9;
    /**
     * Dispatched to getQueueSize().
     */
    static final int TRANSACTION_getPlaylistSize = 10;
    static final int TRANSACTION_setDataSource = 11;
    static final int TRANSACTION_enqueue = 12;
    static final int TRANSACTION_getRepeatMode = 13;
    static final int TRANSACTION_getTitle = 14;
    static final int TRANSACTION_getArtist = 15;
    static final int TRANSACTION_getTrackId = 16;
    static final int TRANSACTION_getAlbumName = 17;
    static final int TRANSACTION_getAudioId = 18;
    static final int TRANSACTION_enqueueNext = 19;
    /**
     * Dispatched to getQueue().
     */
    static final int TRANSACTION_getPlaylist = 20;
    /**
     * Dispatched to moveQueueItem(int, int).
     */
    static final int TRANSACTION_replace = 21;
    /**
     * Dispatched to setQueuePosition(int).
     */
    static final int TRANSACTION_setPlaylistPosition = 22;
    /**
     * Dispatched to removeFromQueue(int).
     */
    static final int TRANSACTION_removeTrackAt = 23;
    static final int TRANSACTION_getPath = 24;
    static final int TRANSACTION_getBufferedPosition = 25;
    static final int TRANSACTION_setShuffleMode = 26;
    static final int TRANSACTION_getShuffleMode = 27;
    static final int TRANSACTION_removeQueueItemAt = 28;
    static final int TRANSACTION_getIndexById = 29;
    static final int TRANSACTION_setRepeatMode = 30;
    static final int TRANSACTION_getPlaybackState = 31;
    static final int TRANSACTION_getBufferPercent = 32;
    static final int TRANSACTION_getAlbumId = 33;
    static final int TRANSACTION_getQueuePosition = 34;

    /**
     * A null binder gives null. A local object is returned only if it implements
     * MusicPlayerService. A binder from another process, or one whose local interface is something
     * else, is wrapped in a proxy.
     */
    public static MusicPlayerService asInterface(IBinder obj) {
        if ((obj==null)) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin!=null)&&(iin instanceof MusicPlayerService))) {
            return ((MusicPlayerService)iin);
        }
        return new PlayerServiceProxy(obj);
    }

    /**
     * Every known code returns true after writing its reply; unknown codes fall through to the
     * superclass at the end.
     */
    @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code)
        {
            // Binder's built-in query for the interface name carries no token, so it is answered
            // without enforceInterface.
            case INTERFACE_TRANSACTION:
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_isPlaying:
            {
                // enforceInterface throws SecurityException before the method runs when the
                // caller's token is not DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                boolean result = this.isPlaying();
                // The exception header precedes the result because the proxy reads it first; if
                // the method throws, neither is written here.
                reply.writeNoException();
                // The boolean travels as an int, 1 for true and 0 for false, so the reading side
                // must treat non-zero as true.
                reply.writeInt(((result)?(1):(0)));
                return true;
            }
            case TRANSACTION_play:
            {
                data.enforceInterface(DESCRIPTOR);
                this.play();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_pause:
            {
                data.enforceInterface(DESCRIPTOR);
                this.pause();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_stop:
            {
                data.enforceInterface(DESCRIPTOR);
                this.stop();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_next:
            {
                data.enforceInterface(DESCRIPTOR);
                this.next();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_prev:
            {
                data.enforceInterface(DESCRIPTOR);
                this.previous();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getPosition:
            {
                data.enforceInterface(DESCRIPTOR);
                long result = this.getPosition();
                reply.writeNoException();
                reply.writeLong(result);
                return true;
            }
            case TRANSACTION_getDuration:
            {
                data.enforceInterface(DESCRIPTOR);
                long result = this.getDuration();
                reply.writeNoException();
                reply.writeLong(result);
                return true;
            }
            case TRANSACTION_seek:
            {
                data.enforceInterface(DESCRIPTOR);
                long millisecond;
                // The position in milliseconds is the only argument, and the position that seekTo
                // reports goes back as a long.
                millisecond = data.readLong();
                long result = this.seekTo(millisecond);
                reply.writeNoException();
                reply.writeLong(result);
                return true;
            }
            case TRANSACTION_getPlaylistSize:
            {
                data.enforceInterface(DESCRIPTOR);
                int result = this.getQueueSize();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_setDataSource:
            {
                data.enforceInterface(DESCRIPTOR);
                String path;
                // readString returns null when the caller wrote null, so setDataSource can receive
                // null.
                path = data.readString();
                this.setDataSource(path);
                reply.writeNoException();
                return true;
            }
            // Reads the long array first, then the action int. createLongArray returns null if
            // the caller wrote a null array, so enqueue must accept null.
            case TRANSACTION_enqueue:
            {
                data.enforceInterface(DESCRIPTOR);
                long[] list;
                list = data.createLongArray();
                int action;
                action = data.readInt();
                this.enqueue(list, action);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getRepeatMode:
            {
                data.enforceInterface(DESCRIPTOR);
                int result = this.getRepeatMode();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_getTitle:
            {
                data.enforceInterface(DESCRIPTOR);
                String result = this.getTitle();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case TRANSACTION_getArtist:
            {
                data.enforceInterface(DESCRIPTOR);
                String result = this.getArtist();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case TRANSACTION_getTrackId:
            {
                data.enforceInterface(DESCRIPTOR);
                long result = this.getTrackId();
                reply.writeNoException();
                reply.writeLong(result);
                return true;
            }
            case TRANSACTION_getAlbumName:
            {
                data.enforceInterface(DESCRIPTOR);
                String result = this.getAlbumName();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case TRANSACTION_getAudioId:
            {
                data.enforceInterface(DESCRIPTOR);
                long result = this.getAudioId();
                reply.writeNoException();
                reply.writeLong(result);
                return true;
            }
            // Argument layout matches TRANSACTION_enqueue: long array, then the action int.
            case TRANSACTION_enqueueNext:
            {
                data.enforceInterface(DESCRIPTOR);
                long[] list;
                list = data.createLongArray();
                int action;
                action = data.readInt();
                this.enqueueNext(list, action);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getPlaylist:
            {
                data.enforceInterface(DESCRIPTOR);
                long[] result = this.getQueue();
                reply.writeNoException();
                // A null queue is written with length -1, which createLongArray on the reading
                // side turns back into null.
                reply.writeLongArray(result);
                return true;
            }
            case TRANSACTION_replace:
            {
                data.enforceInterface(DESCRIPTOR);
                int source;
                // Source is read before target, so the proxy must write them in that order;
                // swapping them moves the wrong item.
                source = data.readInt();
                int target;
                target = data.readInt();
                this.moveQueueItem(source, target);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setPlaylistPosition:
            {
                data.enforceInterface(DESCRIPTOR);
                int position;
                // The position is passed on as read, with no range check here.
                position = data.readInt();
                this.setQueuePosition(position);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_removeTrackAt:
            {
                data.enforceInterface(DESCRIPTOR);
                int index;
                // The index of the single item to remove, passed on unchecked.
                index = data.readInt();
                this.removeFromQueue(index);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getPath:
            {
                data.enforceInterface(DESCRIPTOR);
                String result = this.getPath();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case TRANSACTION_getBufferedPosition:
            {
                data.enforceInterface(DESCRIPTOR);
                long result = this.getBufferedPosition();
                reply.writeNoException();
                reply.writeLong(result);
                return true;
            }
            case TRANSACTION_setShuffleMode:
            {
                data.enforceInterface(DESCRIPTOR);
                int mode;
                mode = data.readInt();
                // The mode is passed on as read, with no range check here.
                this.setShuffleMode(mode);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getShuffleMode:
            {
                data.enforceInterface(DESCRIPTOR);
                int result = this.getShuffleMode();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_removeQueueItemAt:
            {
                data.enforceInterface(DESCRIPTOR);
                int src;
                // src is read before dst, and the count of removed items is the only reply value.
                src = data.readInt();
                int dst;
                dst = data.readInt();
                int result = this.removeQueueItemAt(src, dst);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_getIndexById:
            {
                data.enforceInterface(DESCRIPTOR);
                long id;
                // The id is read as a long, and the reply is its queue index as an int.
                id = data.readLong();
                int result = this.getIndexById(id);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_setRepeatMode:
            {
                data.enforceInterface(DESCRIPTOR);
                int mode;
                mode = data.readInt();
                // The mode is passed on as read, with no range check here.
                this.setRepeatMode(mode);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getPlaybackState:
            {
                data.enforceInterface(DESCRIPTOR);
                int result = this.getPlaybackState();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_getBufferPercent:
            {
                data.enforceInterface(DESCRIPTOR);
                int result = this.getBufferPercent();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_getAlbumId:
            {
                data.enforceInterface(DESCRIPTOR);
                // Written as a long, so a negative value such as -1 reaches the caller unchanged.
                long result = this.getAlbumId();
                reply.writeNoException();
                reply.writeLong(result);
                return true;
            }
            case TRANSACTION_getQueuePosition:
            {
                data.enforceInterface(DESCRIPTOR);
                int result = this.getQueuePosition();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
        }
        // Unknown codes go to Binder's own handler, which deals with its built-in codes and
        // otherwise returns false.
        return super.onTransact(code, data, reply, flags);
    }
}
