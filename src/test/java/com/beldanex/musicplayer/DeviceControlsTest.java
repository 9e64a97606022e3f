/*
 * Drives the player through Android entry points other than the activity: the PendingIntents of
 * the service's foreground notification, views inflated from the widget's RemoteViews, and
 * broadcasts to the media button receiver and of the becoming-noisy action. Each step is followed
 * by device.settle() before the test checks PlayerState, the saved preferences or the panel's
 * title.
 */
package com.beldanex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beldanex.musicplayer.media.PlayerState;
import com.beldanex.musicplayer.receiver.MusicWidgetProvider;
import com.prio.music.player.zm.R;

import org.junit.Test;

/**
 * Playback controlled from outside the app's screen: the notification, the home-screen widget,
 * media buttons and unplugged headphones.
 */
public class DeviceControlsTest extends AppTest {

    /**
     * Inflates a fresh copy of the widget's RemoteViews on each call, so every lookup sees views
     * built from the player's current state.
     */
    private View widget() {
        return MusicWidgetProvider.buildViews(device.app).apply(device.app, new FrameLayout(device.app));
    }

    @Test
    public void notificationActionsPauseAndSkip() throws Exception {
        tap("Morning Light");
        Notification notification = shadowOf(device.playbackService()).getLastForegroundNotification();
        // Action 1 is the play/pause action, titled Pause while a song plays; action 2 moves to
        // the next song.
        assertEquals("Pause", notification.actions[1].title.toString());

        notification.actions[1].actionIntent.send();
        device.settle();
        assertTrue(PlayerState.isPaused);

        // Night Drive follows Morning Light in the songs list, which shows the action skipped
        // forward.
        notification.actions[2].actionIntent.send();
        device.settle();
        assertEquals("Night Drive", playerTitle());
    }

    @Test
    public void widgetShowsTheSongAndItsButtonsReachThePlayer() throws Exception {
        tap("Evening Rain");
        assertEquals("Evening Rain", ((TextView) widget().findViewById(R.id.widget_title)).getText().toString());

        widget().findViewById(R.id.widget_shuffle).performClick();
        device.settle();
        assertTrue(prefs().getBoolean("pref_shuffle", false));

        widget().findViewById(R.id.widget_play_pause).performClick();
        device.settle();
        assertTrue(PlayerState.isPaused);
    }

    @Test
    public void mediaButtonsAndUnpluggedHeadphonesControlPlayback() {
        tap("Morning Light");
        sendMediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Night Drive", playerTitle());

        // The headset hook pauses and the play/pause key then resumes, so both keys toggle the
        // same state.
        sendMediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(PlayerState.isPaused);
        sendMediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(PlayerState.isPaused);

        device.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        device.settle();
        assertTrue(PlayerState.isPaused);
    }

    private void sendMediaButton(int keyCode) {
        // The explicit component sends the broadcast straight to the receiver class named by the
        // string, and only a key-down event is attached.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setComponent(new ComponentName(device.app, "com.beldanex.musicplayer.receiver.MediaButtonIntentReceiver"))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        device.app.sendBroadcast(intent);
        device.settle();
    }
}
