package com.beldanex.musicplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.beldanex.musicplayer.media.PlayerState;
import com.beldanex.musicplayer.playback.PlaybackCommands;

/**
 * Pauses playback when the audio output becomes noisy, as when headphones are unplugged.
 */
public class NoisyAudioStreamReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()) && !PlayerState.isPaused) {
            PlaybackCommands.pause(context);
        }
    }
}
