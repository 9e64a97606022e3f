/*
 * Sends playback requests to PlaybackService. Each method builds an explicit intent for that
 * service, sets an action string and calls startService on the given context, and the service
 * decides what the action does. Only playShuffle adds data, the song list id under "song_list_id".
 * Nothing is returned, and any exception from startService reaches the caller.
 */
package com.beldanex.musicplayer.playback;

import android.content.Context;
import android.content.Intent;

import com.beldanex.musicplayer.service.PlaybackService;

public class PlaybackCommands {
    public static void playNext(Context context) {
        Intent serviceIntent = new Intent(context, PlaybackService.class);
        serviceIntent.setAction("action_next");
        context.startService(serviceIntent);
    }

    public static void pause(Context context) {
        Intent serviceIntent = new Intent(context, PlaybackService.class);
        serviceIntent.setAction("action_pause");
        context.startService(serviceIntent);
    }

    public static void play(Context context) {
        Intent serviceIntent = new Intent(context, PlaybackService.class);
        serviceIntent.setAction("action_play");
        context.startService(serviceIntent);
    }

    /**
     * songListId is passed through as a long extra without any check.
     */
    public static void playShuffle(Context context, long songListId) {
        Intent serviceIntent = new Intent(context, PlaybackService.class);
        serviceIntent.setAction("action_play_shuffle");
        serviceIntent.putExtra("song_list_id", songListId);
        context.startService(serviceIntent);
    }

    public static void playPrevious(Context context) {
        Intent serviceIntent = new Intent(context, PlaybackService.class);
        serviceIntent.setAction("action_previous");
        context.startService(serviceIntent);
    }

    public static void startTimeCountdown(Context context) {
        Intent serviceIntent = new Intent(context, PlaybackService.class);
        serviceIntent.setAction("action_time_countdown");
        context.startService(serviceIntent);
    }
}
