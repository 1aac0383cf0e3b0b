/*
 * Exposes the playback service through the remote stub interface, passing each call straight to
 * the service. It holds the service only through a weak reference, so the stub alone does not keep
 * the service alive, and every call dereferences it again.
 */
package com.pelrolix.music.ui;

import com.pelrolix.music.remote.MusicPlayerServiceStub;

import java.lang.ref.WeakReference;

class ServiceStub extends MusicPlayerServiceStub {
	
	/**
	 * Every method calls get() on this reference, and it is never cleared here, so it points at
	 * the same service for the stub's whole life unless the service is collected.
	 */
	WeakReference<MediaPlaybackService> serviceRef;
	
	ServiceStub(MediaPlaybackService svc) {
	    serviceRef = new WeakReference<MediaPlaybackService>(svc);
	}
	
    @Override
	public void setDataSource(String path) {
        // The remote setDataSource call maps to the service's openFile.
        serviceRef.get().openFile(path);
    }
    
    @Override
	public void enqueue(long [] list, int action) {
        serviceRef.get().enqueue(list, action);
    }
    @Override
	public int getRepeatMode() {
        return serviceRef.get().getRepeatMode();
    }
    @Override
	public void setQueuePosition(int index) {
        serviceRef.get().setQueuePosition(index);
    }
    @Override
	public void removeFromQueue(int index) {
    	serviceRef.get().removeFromQueue(index);
    }
    @Override
	public boolean isPlaying() {
        return serviceRef.get().isPlaying();
    }
    @Override
	public void stop() {
        // This calls the service's own stop, not the pause-and-rewind used by the "stop" broadcast
        // command.
        serviceRef.get().stop();
    }
    @Override
	public void pause() {
        serviceRef.get().pause();
    }
    @Override
	public void play() {
       	serviceRef.get().play();
    }
    @Override
	public void previous() {
    	serviceRef.get().previous();
    }
    @Override
	public void next() {
    	// Passes true, as the broadcast next command does, while the track-ended path in
    	// MediaPlayerHandler passes false.
    	serviceRef.get().next(true);
    }
    @Override
	public String getTitle() {
        return serviceRef.get().getTitle();
    }

    @Override
	public String getArtist() {
        return serviceRef.get().getArtist();
    }

    @Override
	public long getTrackId() {
        return serviceRef.get().getTrackId();
    }

    @Override
	public String getAlbumName() {
        return serviceRef.get().getAlbumName();
    }

    @Override
	public long getAudioId() {
        return serviceRef.get().getAudioId();
    }

    @Override
	public void enqueueNext(long [] list, int action) {
        serviceRef.get().enqueueNext(list, action);
    }

    @Override
	public long[] getQueue() {
        return serviceRef.get().getQueue();
    }

    @Override
	public void moveQueueItem(int from, int to) {
        serviceRef.get().moveQueueItem(from, to);
    }

    @Override
	public String getPath() {
        return serviceRef.get().getPath();
    }


    @Override
	public long getBufferedPosition() {
        return serviceRef.get().getBufferedPosition();
    }

    @Override
	public long getDuration() {
        return serviceRef.get().getDuration();
    }

    @Override
	public long getPosition() {
        return serviceRef.get().getPosition();
    }

    @Override
	public long seekTo(long position) {
        // Returns whatever position the service reports for the seek.
        return serviceRef.get().seekTo(position);
    }

    @Override
	public void setShuffleMode(int shufflemode) {
        serviceRef.get().setShuffleMode(shufflemode);
    }

    @Override
    public int getQueueSize() {
        return serviceRef.get().getQueueSize();
    }

    @Override
    public int removeQueueItemAt(int location, int ended) {
        return serviceRef.get().removeQueueItemAt(location, ended);
    }

    @Override
    public int getIndexById(long audioId) {
        return serviceRef.get().getIndexById(audioId);
    }
    @Override
	public void setRepeatMode(int repeatmode) {
        // Repeat mode values belong to the service; MediaPlayerHandler treats 1 as replaying the
        // current track.
        serviceRef.get().setRepeatMode(repeatmode);
    }
    @Override
    public int getPlaybackState() {
        return serviceRef.get().getPlaybackState();
    }
    @Override
	public int getBufferPercent() {
        return serviceRef.get().getBufferPercent();
    }
    @Override
	public int getShuffleMode() {
        return serviceRef.get().getShuffleMode();
    }
    @Override
	public long getAlbumId() {
        return serviceRef.get().getAlbumId();
    }
    @Override
	public int getQueuePosition() {
        return serviceRef.get().getQueuePosition();
    }
}
