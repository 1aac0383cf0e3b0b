package com.pelrolix.music.remote;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Public interface to access the MusicPlayerService
 * <p>
 * Shuffle modes: 0 plays the queue in order, 1 picks each next track at random.
 * Repeat modes: 0 stops after the last track, 1 repeats the current track, 2 repeats the queue.
 * Playback states: 0 stopped, 1 playing, 2 paused.
 */
public interface MusicPlayerService extends IInterface{

    /* Playback control interface */

    /**
     * Setting the data source of the player
     * @param path
     * Path to the track
     */
    public void setDataSource(String path) throws RemoteException;

    /**
     * Start playback of MusicPlayerService
     */
    public void play() throws RemoteException;

    /**
     * Pause playback of MusicPlayerService
     */
    public void pause() throws RemoteException;

    /**
     * Stop playback of MusicPlayerService
     */
    public void stop() throws RemoteException;

    /**
     * Skip to the next track in the queue
     */
    public void next() throws RemoteException;

    /**
     * Skip to the previous track in the queue
     */
    public void previous() throws RemoteException;

    /**
     * Checking if MusicPlayerService is currently playing
     * @return
     * Playing status of MusicPlayerService
     */
    public boolean isPlaying() throws RemoteException;

    /**
     * Getting the playback state
     * @return
     * The current playback state of MusicPlayerService
     */
    public int getPlaybackState() throws RemoteException;


    /* Current track info */

    /**
     * Getting the path to the current track
     * @return
     * Path to the current track
     */
    public String getPath() throws RemoteException;

    /**
     * Getting the id of the track
     * @return
     * Track id
     */
    public long getTrackId() throws RemoteException;

    /**
     * Getting the id of the current audio track
     * @return
     * Id of the audio track
     */
    public long getAudioId() throws RemoteException;

    /**
     * Getting the track artist
     * @return
     * The track artist
     */
    public String getArtist() throws RemoteException;

    /**
     * Getting the track title
     * @return
     * The track title
     */
    public String getTitle() throws RemoteException;

    /**
     * Getting the album title
     * @return
     * The album title
     */
    public String getAlbumName() throws RemoteException;

    /**
     * Getting the album id of the current track
     * @return
     * The album id, or -1 when no track is open
     */
    public long getAlbumId() throws RemoteException;

    /**
     * Getting the length of the current audio track
     * @return
     * Length of the current audio track
     */
    public long getDuration() throws RemoteException;


    /* Position controls */

    /**
     * Getting the current playback position
     * @return
     * The current playback position
     */
    public long getPosition() throws RemoteException;

    /**
     * Setting the current position of MusicPlayerService
     * @param millisecond
     * The position to seek to
     * @return
     * The resulting position
     */
    public long seekTo(long millisecond) throws RemoteException;

    /**
     * Getting the buffered position
     * @return
     * The buffered position
     */
    public long getBufferedPosition() throws RemoteException;

    /**
     * Getting the buffer status
     * @return
     * Buffer status in percent
     */
    public int getBufferPercent() throws RemoteException;


    /* Queue control */

    /**
     * Getting the position of the track with the given id in the queue
     * @param id
     * The ID of the track
     * @return
     * The position of the track with the given ID in the queue
     */
    public int getIndexById(long id) throws RemoteException;

    /**
     * Adding a list of tracks to the end of the queue
     * @param list
     * The list to add at the end of the queue
     * @param action
     * 1 (now): the list replaces the queue and plays from its first track; 2 (next): the list goes
     * right after the current track; 3 (last) or any other value: the list goes at the end
     */
    public void enqueue(long[] list, int action) throws RemoteException;

    /**
     * Adding a list of tracks to the position after the current track
     * @param list
     * The list to insert after the current track
     * @param action
     * 1 also starts playing the first inserted track; any other value only inserts
     */
    public void enqueueNext(long[] list, int action) throws RemoteException;

    /**
     * Specify the order the tracks in the queue will be played
     * @param mode
     * The shuffle mode
     */
    public void setShuffleMode(int mode) throws RemoteException;

    /**
     * Requesting the shuffling mode currently in use
     * @return
     * The shuffling mode
     */
    public int getShuffleMode() throws RemoteException;

    /**
     * Specify repeat mode
     * @param mode
     * The repeat mode
     */
    public void setRepeatMode(int mode) throws RemoteException;

    /**
     * Requesting the repeat mode currently in use
     * @return
     * The repeat mode
     */
    public int getRepeatMode() throws RemoteException;

    /**
     * Getting the size of the queue
     * @return
     * The number of tracks in the queue
     */
    public int getQueueSize() throws RemoteException;

    /**
     * Getting the queue
     * @return
     * The tracks in the queue
     */
    public long[] getQueue() throws RemoteException;

    /**
     * Getting the position of the current track in the queue
     * @return
     * The queue index of the current track, or -1 when the queue is empty
     */
    public int getQueuePosition() throws RemoteException;

    /**
     * Jump to a position in the queue
     * @param position
     * A queue index
     */
    public void setQueuePosition(int position) throws RemoteException;

    /**
     * Move an item in the queue to another position
     * @param source Item currently at the source index
     * @param target Item will be move to target index
     */
    public void moveQueueItem(int source, int target) throws RemoteException;

    /**
     * Remove an item from the queue at the specified position
     */
    public void removeFromQueue(int index) throws RemoteException;

    /**
     * Remove the items from src to dst, both included. When the current track is among them,
     * playback moves on to the track after the range.
     * @param src The first position to remove
     * @param dst The last position to remove
     * @return The number of items removed
     */
    public int removeQueueItemAt(int src, int dst) throws RemoteException;
}
