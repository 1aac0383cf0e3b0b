/*
 * Turns broadcast playback commands into calls on the playback service. A command can arrive as a
 * short word in the "command" extra or as a full action string, and the if-chain takes the first
 * branch that matches. Pause-type commands also clear the service's transient-focus flag, so a
 * later focus gain does not restart playback the user paused. Widget refresh commands hand the
 * widget ids sent with the broadcast to the matching widget's performUpdate.
 */
package com.pelrolix.music.ui;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrolix.music.utils.MusicUtils;

class CommandReceiver extends BroadcastReceiver {

	final MediaPlaybackService service;
	
	CommandReceiver(MediaPlaybackService svc) {
		this.service = svc;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String cmd = intent.getStringExtra("command");
        MusicUtils.debugLog("mIntentReceiver.onReceive " + action + " / " + cmd);
        // The command extra is tested before the action, but either one alone selects the branch;
        // "play", "stop" and the widget commands come only as extras, while shuffle and repeat
        // come only as actions.
        if ("next".equals(cmd) || "com.pelrolix.musicmobi.pixi.musicplayer.musicservicecommand.next".equals(action)) {
            service.next(true);
        } else if ("previous".equals(cmd) || "com.pelrolix.musicmobi.pixi.musicplayer.musicservicecommand.previous".equals(action)) {
            service.previous();
        } else if ("togglepause".equals(cmd) || "com.pelrolix.musicmobi.pixi.musicplayer.musicservicecommand.togglepause".equals(action)) {
            if (service.isPlaying()) {
                service.pause();
                // Clearing the flag marks this as a user pause, so the AUDIOFOCUS_GAIN branch in
                // MediaPlayerHandler will not resume playback.
                service.pausedByTransientLossOfFocus = false;
            } else {
                service.play();
            }
        } else if ("com.pelrolix.musicmobi.pixi.musicplayer.musicservicecommand.pause.from.notification".equals(cmd) || "com.pelrolix.musicmobi.pixi.musicplayer.musicservicecommand.pause.from.notification".equals(action)) {
            if (service.isPlaying()) {
                service.pauseFromNotification();
                service.pausedByTransientLossOfFocus = false;
            } else {
                service.play();
            }
        } else if ("pause".equals(cmd) || "com.pelrolix.musicmobi.pixi.musicplayer.musicservicecommand.pause".equals(action)) {
            service.pause();
            service.pausedByTransientLossOfFocus = false;
        } else if ("play".equals(cmd)) {
            service.play();
        } else if ("stop".equals(cmd)) {
            // Stop keeps the track loaded: it pauses and rewinds to 0 ms instead of releasing
            // anything.
            service.pause();
            service.pausedByTransientLossOfFocus = false;
            service.seekTo(0L);
        } else if ("com.pelrolix.musicmobi.pixi.musicplayer.musicservicecommand.toggleshuffle".equals(action)) {
            service.toggleShuffle();
        } else if ("com.pelrolix.musicmobi.pixi.musicplayer.musicservicecommand.cyclerepeat".equals(action)) {
            service.cycleRepeat();
        } else if ("appwidgetupdate2".equals(cmd)) {
            // Each widget branch forwards the ids sent with the broadcast; getIntArrayExtra gives
            // null when the sender left the extra out.
            int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            service.appWidget2.performUpdate(service, appWidgetIds);
        } else if ("pixiwidgetupdate6".equals(cmd)) {
            int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            service.pixiWidget6.performUpdate(service, appWidgetIds);
        } else if ("pixiwidgetupdate11".equals(cmd)) {
            int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            service.pixiWidget11.performUpdate(service, appWidgetIds);
        } else if ("pixiwidgetupdate21".equals(cmd)) {
            int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            service.pixiWidget21.performUpdate(service, appWidgetIds);
        } else if ("pixiwidgetupdate19".equals(cmd)) {
            int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            service.pixiWidget19.performUpdate(service, appWidgetIds);
        } else if (intent.getAction().equals("com.pelrolix.musicmobi.pixi.music.player.SLEEP_TIMER")) {
        	service.pause();
        }
    }
}
