/*
 * Draws the home-screen widget from PlayerState: the current song's title and artist, and icons
 * for play or pause, shuffle and repeat. Every button is a PendingIntent that starts
 * PlaybackService with an action string. buildViews is public and static so that other code can
 * push fresh views after a state change, because the widget shows only what was built last.
 */
package com.beldanex.musicplayer.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.beldanex.musicplayer.media.PlayerState;
import com.beldanex.musicplayer.model.Song;
import com.beldanex.musicplayer.service.PlaybackService;
import com.prio.music.player.zm.R;

/**
 * The home-screen widget: the current song and buttons that send PlaybackService its actions.
 */
public class MusicWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Every widget instance gets the same views, since they all show the one shared player
        // state.
        appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context));
    }

    /** The widget's views for the current PlayerState. */
    public static RemoteViews buildViews(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_music);
        // The position is checked against the queue, so -1 or a stale index after the queue
        // shrinks shows the app name and an empty artist.
        boolean hasSong = PlayerState.currentPosition >= 0 && PlayerState.currentPosition < PlayerState.queue.size();
        Song song = hasSong ? PlayerState.queue.get(PlayerState.currentPosition) : null;
        views.setTextViewText(R.id.widget_title, song != null ? song.getTitle() : context.getString(R.string.app_name));
        views.setTextViewText(R.id.widget_artist, song != null ? song.getArtist() : "");
        // Both flags must agree before the pause icon shows. If either isPlaying is false or
        // isPaused is true, the widget shows play.
        boolean playing = PlayerState.isPlaying && !PlayerState.isPaused;
        views.setImageViewResource(R.id.widget_play_pause, playing ? R.drawable.ic_pause : R.drawable.ic_play);
        views.setImageViewResource(R.id.widget_shuffle, PlayerState.shuffle ? R.drawable.ic_shuffle : R.drawable.ic_no_shuffle);
        // repeatOne is checked first, so if both repeat flags are set the widget shows repeat-one.
        views.setImageViewResource(R.id.widget_repeat, PlayerState.repeatOne ? R.drawable.ic_repeat_one
                : PlayerState.repeatAll ? R.drawable.ic_repeat_all : R.drawable.ic_non_repeat);
        // The button sends the opposite of the current state, the same way its icon is chosen.
        views.setOnClickPendingIntent(R.id.widget_play_pause, action(context, playing ? "action_pause" : "action_play", 1));
        views.setOnClickPendingIntent(R.id.widget_next, action(context, "action_next", 2));
        views.setOnClickPendingIntent(R.id.widget_previous, action(context, "action_previous", 3));
        views.setOnClickPendingIntent(R.id.widget_shuffle, action(context, "action_play_shuffle_widget", 4));
        views.setOnClickPendingIntent(R.id.widget_repeat, action(context, "action_play_repeat_widget", 5));
        return views;
    }

    /**
     * Each button uses its own request code, 1 to 5. FLAG_UPDATE_CURRENT makes an existing
     * matching PendingIntent take this intent's contents.
     */
    private static PendingIntent action(Context context, String action, int requestCode) {
        Intent intent = new Intent(context, PlaybackService.class).setAction(action);
        return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
