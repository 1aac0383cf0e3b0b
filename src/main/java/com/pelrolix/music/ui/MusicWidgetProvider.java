package com.pelrolix.music.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.pelrolix.music.R;

/**
 * A home-screen widget with the current track and a play/pause button. On update it asks the
 * running service, with its own command, to draw it (performUpdate). The five widgets share this
 * layout and differ in their command.
 */
public abstract class MusicWidgetProvider extends AppWidgetProvider {

    private final String command;

    MusicWidgetProvider(String command) {
        this.command = command;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        Intent update = new Intent(MediaPlaybackService.SERVICECMD).setPackage(context.getPackageName());
        update.putExtra("command", command);
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        update.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        context.sendBroadcast(update);
    }

    /** Draws the service's current track on the widgets with these ids, or on all of this kind. */
    void performUpdate(MediaPlaybackService service, int[] appWidgetIds) {
        AppWidgetManager manager = AppWidgetManager.getInstance(service);
        if (appWidgetIds == null) appWidgetIds = manager.getAppWidgetIds(new ComponentName(service, getClass()));
        if (appWidgetIds == null || appWidgetIds.length == 0) return;
        RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.widget_playback);
        String title = service.getTitle();
        views.setTextViewText(R.id.widget_title, title != null ? title : service.getString(R.string.app_name));
        views.setTextViewText(R.id.widget_artist, service.getArtist());
        views.setImageViewResource(R.id.widget_play, service.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        Intent toggle = new Intent(MediaPlaybackService.TOGGLEPAUSE_ACTION).setPackage(service.getPackageName());
        views.setOnClickPendingIntent(R.id.widget_play,
                PendingIntent.getBroadcast(service, 0, toggle, PendingIntent.FLAG_IMMUTABLE));
        manager.updateAppWidget(appWidgetIds, views);
    }
}
