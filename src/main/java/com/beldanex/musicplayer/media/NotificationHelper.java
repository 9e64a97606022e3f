/*
 * Builds the playback notification from PlayerState's shared queue, position and paused flag. It
 * attaches the given media session's token so that the system treats it as a media notification.
 * Each button is a PendingIntent that starts PlaybackService with an action string. The middle
 * button is chosen by the paused state, so the notification has to be rebuilt whenever that state
 * changes to stay correct.
 */
package com.beldanex.musicplayer.media;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.beldanex.musicplayer.activity.MainActivity;
import com.beldanex.musicplayer.model.Song;
import com.beldanex.musicplayer.service.PlaybackService;
import com.prio.music.player.zm.R;

/**
 * The notification of the playing song, with previous, play or pause, and next actions that
 * send PlaybackService's own actions; a tap opens the app with the player expanded.
 */
public class NotificationHelper {

    public static Notification buildNotification(Context context, MediaSessionCompat mediaSession) {
        // There is no song while the position is -1 or past the queue's end. In that case the
        // title falls back to the app name and the text is left empty.
        Song song = PlayerState.currentPosition >= 0 && PlayerState.currentPosition < PlayerState.queue.size()
                ? PlayerState.queue.get(PlayerState.currentPosition) : null;
        // A tap opens MainActivity with the action that asks it to show the expanded player.
        Intent open = new Intent(context, MainActivity.class).setAction(MainActivity.ACTION_EXPANDED_PANEL);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PlaybackService.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_play)
                .setContentTitle(song != null ? song.getTitle() : context.getString(R.string.app_name))
                .setContentText(song != null ? song.getArtist() : null)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .addAction(R.drawable.ic_previous, context.getString(R.string.previous), action(context, "action_previous", 1));
        // The middle action shows play while paused and pause otherwise, so a tap always asks for
        // the opposite of the current state.
        if (PlayerState.isPaused) {
            builder.addAction(R.drawable.ic_play, context.getString(R.string.play), action(context, "action_play", 2));
        } else {
            builder.addAction(R.drawable.ic_pause, context.getString(R.string.pause), action(context, "action_pause", 3));
        }
        builder.addAction(R.drawable.ic_next, context.getString(R.string.next), action(context, "action_next", 4));
        // Exactly three actions are added, in the order previous, play or pause, next, so indices
        // 0, 1 and 2 put all of them in the compact view.
        builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(mediaSession.getSessionToken())
                .setShowActionsInCompactView(0, 1, 2));
        return builder.build();
    }

    /**
     * Each action gets its own request code, 1 to 4. FLAG_IMMUTABLE stops whoever fires the intent
     * from changing it.
     */
    private static PendingIntent action(Context context, String action, int requestCode) {
        Intent intent = new Intent(context, PlaybackService.class).setAction(action);
        return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
