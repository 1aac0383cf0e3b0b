/*
 * Keeps a queue of media-library track ids and a position in it. readTrack looks up the track at
 * that position in the media store for its path and tags, and MultiPlayer opens that path. play,
 * pause, next, previous and the queue editors change queuePosition or the playback flags, then
 * report the change through notifyChange, which broadcasts it and redraws each of the five
 * widgets. Going idle means leaving the foreground and arming delayedStopHandler for a stop after
 * IDLE_DELAY; onBind and onRebind clear that timer, and onUnbind decides whether to wait again or
 * stop at once. While shuffling, next picks random positions and records the old ones in a capped
 * history so that previous can walk back.
 */
package com.pelrolix.music.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;

import com.pelrolix.music.R;

import java.util.ArrayList;

/**
 * Plays a queue of track ids from the media library. Clients bind to it (ServiceStub) or send the
 * broadcasts that CommandReceiver handles; it tells of changes with the metachanged, queuechanged
 * and playstatechanged broadcasts, and stops itself a minute after it was left idle.
 * Shuffle, repeat and playback state values are those of MusicPlayerService.
 */
public class MediaPlaybackService extends Service {

    /**
     * Each of these three broadcasts carries the id, artist, album, track and playing extras set
     * in notifyChange; NowPlayingFragment listens for the meta and play-state ones.
     */
    public static final String META_CHANGED = "com.pelrolix.musicmobi.pixi.musicplayer.metachanged";
    public static final String QUEUE_CHANGED = "com.pelrolix.musicmobi.pixi.musicplayer.queuechanged";
    public static final String PLAYSTATE_CHANGED = "com.pelrolix.musicmobi.pixi.musicplayer.playstatechanged";
    /** The command action; the command itself goes in the "command" extra. */
    public static final String SERVICECMD = "com.pelrolix.musicmobi.pixi.musicplayer.musicservicecommand";
    public static final String TOGGLEPAUSE_ACTION = SERVICECMD + ".togglepause";
    public static final String PAUSE_FROM_NOTIFICATION_ACTION = SERVICECMD + ".pause.from.notification";
    public static final String SLEEP_TIMER = "com.pelrolix.musicmobi.pixi.music.player.SLEEP_TIMER";
    /**
     * onCreate registers the command receiver for exactly these actions, so a command action left
     * out of this list never reaches CommandReceiver.
     */
    private static final String[] ACTIONS = {SERVICECMD, SERVICECMD + ".next", SERVICECMD + ".previous",
            TOGGLEPAUSE_ACTION, PAUSE_FROM_NOTIFICATION_ACTION, SERVICECMD + ".pause",
            SERVICECMD + ".toggleshuffle", SERVICECMD + ".cyclerepeat", SLEEP_TIMER};
    /**
     * readTrack reads these columns by index 0 to 5, so their order here must match the getLong
     * and getString calls there.
     */
    private static final String[] TRACK_COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID};
    /**
     * In milliseconds, so 60000 is the one-minute idle wait before ServiceStopHandler may stop the
     * service.
     */
    private static final int IDLE_DELAY = 60000;
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL = "playback";

    MultiPlayer player;
    final MediaPlayerHandler mediaPlayerHandler = new MediaPlayerHandler(this);
    private final ServiceStopHandler delayedStopHandler = new ServiceStopHandler(this);
    PowerManager.WakeLock wakeLock;
    SharedPreferences preferences;
    /**
     * Holds the latest start id; stopSelf(serviceStartId) in onUnbind stops the service only if no
     * newer start request has arrived since.
     */
    int serviceStartId = -1;
    boolean serviceInUse;
    /**
     * Stands for what the user asked for rather than the player's own state: play sets it, and
     * pause, stopPlayback(true) and next at the end of the queue clear it.
     */
    boolean isSupposedToBePlaying;
    /**
     * While this or isSupposedToBePlaying is true, onUnbind returns at once and neither arms the
     * idle timer nor stops the service.
     */
    boolean pausedByTransientLossOfFocus;
    /**
     * 0 is off; cycleRepeat steps 0 to 2 to 1 and back, and next only tests for 0. For
     * shuffleMode, 1 shuffles and 0 plays in order.
     */
    int repeatMode;
    int shuffleMode;

    final MusicWidgetProvider appWidget2 = new AppWidget2();
    final MusicWidgetProvider pixiWidget6 = new PixiWidget6();
    final MusicWidgetProvider pixiWidget11 = new PixiWidget11();
    final MusicWidgetProvider pixiWidget19 = new PixiWidget19();
    final MusicWidgetProvider pixiWidget21 = new PixiWidget21();

    private final ArrayList<Long> queue = new ArrayList<Long>();
    /** Queue positions played before, for previous() while shuffling. */
    private final ArrayList<Integer> history = new ArrayList<Integer>();
    private final RandomPicker randomPicker = new RandomPicker();
    /**
     * -1 means no current track; the queue editors keep any other value inside 0 to queue.size() -
     * 1.
     */
    private int queuePosition = -1;
    /**
     * -1 and null mean no track; clearTrack resets these fields and readTrack fills them from the
     * media store.
     */
    private long audioId = -1;
    private long albumId = -1;
    private String path;
    private String title;
    private String artist;
    private String album;

    private AudioManager audioManager;
    private AudioFocusListener focusListener;
    private CommandReceiver commandReceiver;
    private final IBinder binder = new ServiceStub(this);

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        focusListener = new AudioFocusListener(this);
        player = new MultiPlayer(this);
        player.setHandler(mediaPlayerHandler);
        wakeLock = ((PowerManager) getSystemService(POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        // With reference counting off, one release frees the lock no matter how often it was
        // acquired.
        wakeLock.setReferenceCounted(false);

        commandReceiver = new CommandReceiver(this);
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) filter.addAction(action);
        // Widgets, the notification and other apps send commands, so the receiver is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The RECEIVER_EXPORTED flag exists only from API 33, hence the version branch.
            registerReceiver(commandReceiver, filter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(commandReceiver, filter);
        }
        // If nobody binds or plays within the idle delay, the service stops again.
        gotoIdle();
    }

    @Override
    public void onDestroy() {
        player.release();
        audioManager.abandonAudioFocus(focusListener);
        // Must pair with the registerReceiver in onCreate, or the receiver would outlive the
        // service.
        unregisterReceiver(commandReceiver);
        // Clearing both handlers stops queued or delayed messages, such as a pending idle stop,
        // from running against a destroyed service.
        mediaPlayerHandler.removeCallbacksAndMessages(null);
        delayedStopHandler.removeCallbacksAndMessages(null);
        if (wakeLock.isHeld()) wakeLock.release();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        serviceStartId = startId;
        gotoIdle();
        // START_STICKY has the system recreate the service after it is killed, passing a null
        // intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A client is attached, so any pending idle stop is cancelled.
        delayedStopHandler.removeCallbacksAndMessages(null);
        serviceInUse = true;
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        delayedStopHandler.removeCallbacksAndMessages(null);
        serviceInUse = true;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        serviceInUse = false;
        // Returning true makes the system call onRebind, not onBind, when a client binds again.
        if (isSupposedToBePlaying || pausedByTransientLossOfFocus) return true;
        // Something may still be played later from the queue; else nothing is left to do.
        if (!queue.isEmpty() || mediaPlayerHandler.hasMessages(1)) {
            gotoIdle();
        } else {
            // With an empty queue and nothing pending on the handler, the service stops at once.
            stopSelf(serviceStartId);
        }
        return true;
    }

    /** Lets ServiceStopHandler stop the service after the idle delay. */
    private void gotoIdle() {
        // Removing the old message first keeps only one stop pending, so each call restarts the
        // full minute.
        delayedStopHandler.removeCallbacksAndMessages(null);
        delayedStopHandler.sendEmptyMessageDelayed(0, IDLE_DELAY);
    }

    /** Broadcasts a change with the current track; the widgets redraw. */
    void notifyChange(String what) {
        Intent i = new Intent(what);
        i.putExtra("id", audioId);
        i.putExtra("artist", artist);
        i.putExtra("album", album);
        i.putExtra("track", title);
        i.putExtra("playing", isSupposedToBePlaying);
        sendBroadcast(i);
        // Passing null ids makes performUpdate redraw every placed instance of each widget kind,
        // on every change broadcast.
        for (MusicWidgetProvider widget : new MusicWidgetProvider[] {appWidget2, pixiWidget6, pixiWidget11, pixiWidget19, pixiWidget21}) {
            widget.performUpdate(this, null);
        }
    }

    private void queueChanged() {
        // Positions in the history belong to the old queue layout; clearing them keeps previous()
        // from jumping to a position that now holds another track.
        history.clear();
        notifyChange(QUEUE_CHANGED);
    }

    /* Opening tracks */

    private void clearTrack() {
        audioId = albumId = -1;
        path = title = artist = album = null;
    }

    private void readTrack(Uri uri, String where, String[] args) {
        // Clearing first means a null cursor or a missing row leaves -1 and null, not the previous
        // track's details.
        clearTrack();
        Cursor c = getContentResolver().query(uri, TRACK_COLUMNS, where, args, null);
        if (c == null) return;
        if (c.moveToFirst()) {
            audioId = c.getLong(0);
            path = c.getString(1);
            title = c.getString(2);
            artist = c.getString(3);
            album = c.getString(4);
            albumId = c.getLong(5);
        }
        c.close();
    }

    /** Opens the track at the queue position, without starting it. */
    void openCurrent() {
        // An out-of-range position leaves the track fields and the player untouched.
        if (queuePosition < 0 || queuePosition >= queue.size()) return;
        readTrack(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                queue.get(queuePosition)), null, null);
        // path stays null when the id has no row in the media store; the player is then not
        // opened, and play() returns without starting.
        if (path != null) player.openFile(path);
    }

    /** Opens a file by its path, outside the queue; its details come from the media library. */
    void openFile(String file) {
        // The old track is stopped without going idle, since a new one follows at once.
        stopPlayback(false);
        readTrack(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA + "=?", new String[] {file});
        // Set after readTrack so that a file missing from the library still keeps its path; the
        // other fields then stay -1 or null.
        path = file;
        player.openFile(file);
        notifyChange(META_CHANGED);
    }

    private void openAndPlay() {
        stopPlayback(false);
        openCurrent();
        play();
        notifyChange(META_CHANGED);
    }

    /* Playback */

    void play() {
        // Focus is requested on every call, even when no track can be prepared.
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // An unprepared player gets one try at opening the current track; if it is still
        // unprepared, play returns and the flag and foreground state stay as they were.
        if (!player.isPrepared()) openCurrent();
        if (!player.isPrepared()) return;
        player.start();
        mediaPlayerHandler.removeMessages(5);
        mediaPlayerHandler.sendEmptyMessage(6);
        // Called on every play, so the ongoing notification is rebuilt with the current title,
        // artist and album.
        startForeground(NOTIFICATION_ID, buildNotification(true));
        // The state broadcast goes out only on the change from stopped to playing, so repeated
        // play calls send it once.
        if (!isSupposedToBePlaying) {
            isSupposedToBePlaying = true;
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    void pause() {
        mediaPlayerHandler.removeMessages(6);
        // Only a playing service takes this branch, so a second pause sends no broadcast and does
        // not restart the idle timer.
        if (isSupposedToBePlaying) {
            if (player.isPrepared()) player.pause();
            isSupposedToBePlaying = false;
            // Removes the notification as well; pauseFromNotification posts a new, non-ongoing one
            // right after.
            stopForeground(true);
            gotoIdle();
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    /** Pauses and leaves a notification that is no longer ongoing, so it can be dismissed. */
    void pauseFromNotification() {
        pause();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, buildNotification(false));
    }

    void stop() {
        stopPlayback(true);
        notifyChange(PLAYSTATE_CHANGED);
    }

    /**
     * Stops the player. With goIdle the service also leaves the foreground and may stop itself
     * after the idle delay; without it a new track is about to be opened.
     */
    void stopPlayback(boolean goIdle) {
        if (player.isPrepared()) player.stop();
        if (goIdle) {
            isSupposedToBePlaying = false;
            stopForeground(true);
            gotoIdle();
        }
    }

    /** Message 7, the sleep timer: pauses as the SLEEP_TIMER action does. */
    void handleScheduledTask() {
        pause();
    }

    /** Advances the queue; at its end, unless forced or repeating all, playback stops there. */
    void next(boolean force) {
        // With an empty queue, nothing happens and no broadcast is sent.
        if (queue.isEmpty()) return;
        if (shuffleMode == 1) {
            history.add(queuePosition);
            // Keeps at most 100 entries by dropping the oldest; the 101st add removes entry 0.
            if (history.size() > 100) history.remove(0);
            queuePosition = randomPicker.nextRandom(queue.size());
        } else if (queuePosition >= queue.size() - 1) {
            // Example: queue size 3, position 2, repeatMode 0. Without force, the position stays
            // at 2 and playback is marked stopped; with force it wraps to 0.
            if (repeatMode == 0 && !force) {
                isSupposedToBePlaying = false;
                stopForeground(true);
                gotoIdle();
                notifyChange(PLAYSTATE_CHANGED);
                return;
            }
            // Any repeatMode other than 0 also wraps here, since only 0 is tested above.
            queuePosition = 0;
        } else {
            queuePosition++;
        }
        openAndPlay();
    }

    /** Goes back one track (to the last from the first), or while shuffling to the one played before. */
    void previous() {
        if (queue.isEmpty()) return;
        // While shuffling, the last recorded position is popped; with an empty history this falls
        // back to stepping back in order.
        if (shuffleMode == 1 && !history.isEmpty()) {
            queuePosition = history.remove(history.size() - 1);
        } else {
            // Example: position 0 in a queue of 5 goes to 4, and so does -1.
            queuePosition = queuePosition > 0 ? queuePosition - 1 : queue.size() - 1;
        }
        openAndPlay();
    }

    boolean isPlaying() {
        return isSupposedToBePlaying;
    }

    int getPlaybackState() {
        // 1 when playing, 2 when paused with a track prepared, 0 when nothing is prepared.
        return isSupposedToBePlaying ? 1 : player.isPrepared() ? 2 : 0;
    }

    long seekTo(long position) {
        if (!player.isPrepared()) return -1;
        // Clamps the request into 0 to the duration; with a duration of 200000, a request of
        // 250000 seeks to 200000.
        if (position < 0) position = 0;
        if (position > player.getDuration()) position = player.getDuration();
        return player.seekTo(position);
    }

    long getPosition() {
        // -1 signals that no track is prepared; getDuration uses the same signal.
        return player.isPrepared() ? player.getPosition() : -1;
    }

    long getDuration() {
        return player.isPrepared() ? player.getDuration() : -1;
    }

    /** Local files are buffered whole. */
    long getBufferedPosition() {
        return getDuration();
    }

    int getBufferPercent() {
        // Reports all or nothing: 100 once a track is prepared, in line with getBufferedPosition.
        return player.isPrepared() ? 100 : 0;
    }

    /* Current track */

    String getPath() { return path; }
    long getAudioId() { return audioId; }
    long getTrackId() { return audioId; }
    long getAlbumId() { return albumId; }
    String getTitle() { return title; }
    String getArtist() { return artist; }
    String getAlbumName() { return album; }

    /* Queue */

    void enqueue(long[] list, int action) {
        // Action 1 replaces the queue and plays the first new track, 2 inserts after the current
        // position, and any other value appends. Example: size 4, position 1, action 2 inserts at
        // index 2.
        add(list, action == 1 ? -1 : action == 2 ? queuePosition + 1 : queue.size(), action == 1);
    }

    void enqueueNext(long[] list, int action) {
        // With no current track (position -1), the list goes in at index 0.
        add(list, queuePosition + 1, action == 1);
    }

    /** Inserts the list at index at (-1 replaces the queue); play starts its first track. */
    private void add(long[] list, int at, boolean play) {
        // A null or empty list changes nothing and broadcasts nothing.
        if (list == null || list.length == 0) return;
        if (at < 0) {
            // Only enqueue with action 1 passes -1 here, and it always passes play as true, so the
            // cleared queue is refilled and played.
            stopPlayback(false);
            queue.clear();
            at = 0;
        }
        // Every insert point is after the current position or on a cleared queue, so queuePosition
        // still names the same track afterwards.
        for (int i = 0; i < list.length; i++) queue.add(at + i, list[i]);
        queueChanged();
        if (play) {
            queuePosition = at;
            openAndPlay();
        } else if (queuePosition < 0) {
            queuePosition = 0;
            openCurrent();
            notifyChange(META_CHANGED);
        }
    }

    long[] getQueue() {
        // Returns a copy, so callers cannot change the service's queue through it.
        long[] list = new long[queue.size()];
        for (int i = 0; i < list.length; i++) list[i] = queue.get(i);
        return list;
    }

    int getQueueSize() {
        return queue.size();
    }

    int getQueuePosition() {
        return queuePosition;
    }

    /** Jumps to the queue position and plays it. */
    void setQueuePosition(int position) {
        // Out-of-range positions are ignored, and nothing is broadcast.
        if (position < 0 || position >= queue.size()) return;
        queuePosition = position;
        openAndPlay();
    }

    int getIndexById(long id) {
        // Returns the first match for duplicate ids, or -1 when the id is absent.
        return queue.indexOf(id);
    }

    void moveQueueItem(int from, int to) {
        if (queue.isEmpty()) return;
        // Indexes past the end are clamped to the last item; negative ones are not clamped, and
        // ArrayList rejects them.
        if (from >= queue.size()) from = queue.size() - 1;
        if (to >= queue.size()) to = queue.size() - 1;
        queue.add(to, queue.remove(from));
        // Example: with [a,b,c,d] and c current at 2, moving 0 to 3 gives [b,c,d,a], so the
        // position drops to 1. Moving 3 to 0 with b current at 1 gives [d,a,b,c], so it rises to
        // 2.
        if (queuePosition == from) {
            queuePosition = to;
        } else if (from < queuePosition && to >= queuePosition) {
            queuePosition--;
        } else if (from > queuePosition && to <= queuePosition) {
            queuePosition++;
        }
        // Only the queue broadcast goes out, since the current track itself does not change.
        queueChanged();
    }

    void removeFromQueue(int index) {
        removeQueueItemAt(index, index);
    }

    /** Removes positions first to last, both included; returns how many went. */
    int removeQueueItemAt(int first, int last) {
        if (first < 0) first = 0;
        if (last >= queue.size()) last = queue.size() - 1;
        // An empty queue or a reversed range removes nothing and returns 0.
        if (last < first) return 0;
        // Example: size 6, position 4, removing 1 to 2 shifts the position to 2. If the range
        // covers the current track, the position becomes first, which after removal holds the next
        // surviving track.
        boolean current = first <= queuePosition && queuePosition <= last;
        if (current) {
            queuePosition = first;
        } else if (queuePosition > last) {
            queuePosition -= last - first + 1;
        }
        queue.subList(first, last + 1).clear();
        if (current) {
            if (queue.isEmpty()) {
                // stop() broadcasts the stopped state; the position and track fields are then
                // reset so that META_CHANGED reports no track.
                stop();
                queuePosition = -1;
                clearTrack();
            } else {
                // When the removed range ran to the end of the queue, playback wraps to the first
                // track.
                if (queuePosition >= queue.size()) queuePosition = 0;
                // The flag is read before stopPlayback, and only a track that was playing resumes
                // on the replacement.
                boolean wasPlaying = isSupposedToBePlaying;
                stopPlayback(false);
                openCurrent();
                if (wasPlaying) play();
            }
            notifyChange(META_CHANGED);
        }
        queueChanged();
        // Counts after clamping; removing 3 to 9 from a queue of 5 returns 2.
        return last - first + 1;
    }

    void setShuffleMode(int mode) {
        // Sends no broadcast and leaves the history as it is.
        shuffleMode = mode;
    }

    int getShuffleMode() {
        return shuffleMode;
    }

    void toggleShuffle() {
        setShuffleMode(shuffleMode == 0 ? 1 : 0);
    }

    void setRepeatMode(int mode) {
        repeatMode = mode;
    }

    int getRepeatMode() {
        return repeatMode;
    }

    /** Off, then the whole queue, then the current track, then off again. */
    void cycleRepeat() {
        repeatMode = repeatMode == 0 ? 2 : repeatMode == 2 ? 1 : 0;
    }

    /* Notification */

    private Notification buildNotification(boolean playing) {
        // Creating a channel that already exists leaves it in place, so this runs on every build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL, getString(R.string.playback_channel), NotificationManager.IMPORTANCE_LOW));
        }
        // setPackage keeps the broadcast inside this app. The one action always sends this pause
        // action; only its icon and label change with playing.
        Intent pauseIntent = new Intent(PAUSE_FROM_NOTIFICATION_ACTION).setPackage(getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_logo)
                .setContentTitle(title)
                .setContentText(artist)
                .setSubText(album)
                .setOngoing(playing)
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        getString(playing ? R.string.pause : R.string.play),
                        PendingIntent.getBroadcast(this, 0, pauseIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // A tap on the notification opens the now-playing screen with its queue.
        builder.setContentIntent(PendingIntent.getActivity(this, 0,
                new Intent(this, NowPlayingActivity.class), PendingIntent.FLAG_IMMUTABLE));
        // Returns a fresh notification each call; play passes it to startForeground, and
        // pauseFromNotification posts it under the same id.
        return builder.build();
    }
}
