/*
 * Handles media button broadcasts. It ignores every other action and every key-up. Each key press
 * maps to one PlaybackCommands call, and the toggling keys choose between play and pause from
 * PlayerState's paused flag.
 */
package com.beldanex.musicplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.beldanex.musicplayer.media.PlayerState;
import com.beldanex.musicplayer.playback.PlaybackCommands;

/**
 * Turns headset and media button presses into play, pause, next and previous.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The receiver may be given other intents, and those are dropped.
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // One press sends a down and an up event. Acting only on ACTION_DOWN runs each command
        // once, and an intent without a key event is skipped.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                PlaybackCommands.play(context);
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                PlaybackCommands.pause(context);
                break;
            // The headset hook and the play/pause key share one case that toggles. With isPaused
            // true it plays, otherwise it pauses.
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (PlayerState.isPaused) {
                    PlaybackCommands.play(context);
                } else {
                    PlaybackCommands.pause(context);
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                PlaybackCommands.playNext(context);
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                PlaybackCommands.playPrevious(context);
                break;
            // Any other key, such as stop, does nothing.
            default:
                break;
        }
    }
}
