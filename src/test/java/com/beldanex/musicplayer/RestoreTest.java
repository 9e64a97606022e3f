package com.beldanex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beldanex.musicplayer.media.PlayerState;

import org.junit.Test;

/**
 * Play pressed in a new app process goes on with the list and song that the last one saved.
 */
public class RestoreTest extends AppTest {

    /** The last process played Night Drive from all songs; it stood at savedPosition in the list. */
    private void lastRunPlayedNightDriveAt(int savedPosition) {
        prefs().edit().putLong("song_list_id", -1).putInt("song_type", 6)
                .putLong("song_id", 3).putInt("song_pos", savedPosition).apply();
        newProcess();
    }

    @Test
    public void playGoesOnWithTheSavedSong() {
        lastRunPlayedNightDriveAt(2);
        tap("btn_play_pause_playback");
        assertTrue(PlayerState.isPlaying);
        assertEquals(3, PlayerState.queue.size());
        assertEquals("Night Drive", playerTitle());
    }

    @Test
    public void savedSongAtAnotherPlaceStartsTheListFromItsFirstSong() {
        lastRunPlayedNightDriveAt(0);
        tap("btn_play_pause_playback");
        assertEquals("Evening Rain", playerTitle());
    }
}
