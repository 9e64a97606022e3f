/*
 * Plays the media store's songs through taps and simulated time, then checks the same playback
 * from several sides: PlayerState's static flags, the panel's title, the service's last foreground
 * notification, and the stored history and list type.
 */
package com.beldanex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import com.beldanex.musicplayer.media.PlayerState;

import org.junit.Test;

/**
 * Playing songs: a tapped song plays in PlaybackService with its notification and history, the
 * player's buttons skip, pause and resume, and a finished song is followed by the next one.
 */
public class PlaybackTest extends AppTest {

    private String notificationTitle() {
        Notification notification = shadowOf(device.playbackService()).getLastForegroundNotification();
        // String.valueOf turns a missing title into the text null instead of throwing, so the
        // equality check fails with a readable value.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void tappedSongPlaysWithItsNotificationAndHistory() {
        tap("Morning Light");

        assertTrue(PlayerState.isPlaying);
        assertEquals("Morning Light", playerTitle());
        assertEquals("Morning Light", notificationTitle());
        // The history stores song ids as comma-terminated text, and Morning Light's id is 2.
        assertEquals("2,", prefs().getString("pref_list_history", ""));
        assertEquals(6, prefs().getInt("song_type", 0));
    }

    @Test
    public void playerButtonsSkipPauseAndResume() {
        tap("Morning Light", "btn_next_song_playback");
        assertEquals("Night Drive", playerTitle());

        tap("btn_play_pause_playback");
        assertTrue(PlayerState.isPaused);
        assertFalse(PlayerState.isPlaying);

        tap("btn_play_pause_playback");
        assertTrue(PlayerState.isPlaying);
        assertEquals("Night Drive", notificationTitle());

        tap("btn_pre_song_playback");
        assertEquals("Morning Light", playerTitle());
        // The history holds each song once, the latest first.
        assertEquals("2,3,", prefs().getString("pref_list_history", ""));
    }

    @Test
    public void finishedSongIsFollowedByTheNextUntilTheListEnds() {
        tap("Morning Light");
        // Five seconds is Morning Light's length, so it ends and the next song of the list starts.
        waitSeconds(5);
        assertEquals("Night Drive", playerTitle());
        assertTrue(PlayerState.isPlaying);

        // Night Drive lasts six seconds and is last in the list; with no repeat set, playback
        // stops and its title stays shown.
        waitSeconds(6);
        assertFalse(PlayerState.isPlaying);
        assertEquals("Night Drive", playerTitle());
    }

    @Test
    public void serviceDestroyedWhilePlayingLeavesNoProgressUpdateBehind() {
        tap("Morning Light");
        // Calls onDestroy directly on the running service; the wait that follows checks that no
        // later update changes the panel.
        device.playbackService().onDestroy();

        waitSeconds(1);
        assertEquals("Morning Light", playerTitle());
    }
}
