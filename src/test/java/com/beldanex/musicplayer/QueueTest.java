/*
 * Starts from a queue holding only Evening Rain, made by playing it from a search. It then works
 * the songs' and albums' menus and checks their toasts, PlayerState.queue and what the next button
 * plays.
 */
package com.beldanex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beldanex.musicplayer.media.PlayerState;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The list menus' play next, add to queue and play shuffled, on a queue that holds Evening Rain
 * alone, as a search plays it.
 */
public class QueueTest extends AppTest {

    private void playEveningRainAlone() {
        tap("Search");
        type("Rain");
        tap("Evening Rain");
        back();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void songMenuQueuesASongOnceAndPlaysAnotherNext() {
        playEveningRainAlone();
        openMenuOf("Night Drive");
        tap("Add to queue");
        assertEquals("Added to the queue", toast());
        openMenuOf("Night Drive");
        tap("Add to queue");
        assertEquals("The song is already in the queue", toast());
        openMenuOf("Evening Rain");
        tap("Play next");
        // Play next on the song that is playing only shows a toast.
        assertEquals("This song is playing now", toast());

        openMenuOf("Morning Light");
        tap("Play next");
        assertEquals(3, PlayerState.queue.size());
        // Index 1 is right after Evening Rain at 0, ahead of Night Drive, which was added earlier.
        assertEquals("Morning Light", PlayerState.queue.get(1).getTitle());
        tap("btn_next_song_playback");
        assertEquals("Morning Light", playerTitle());
    }

    @Test
    public void albumMenuQueuesItsSongsOncePlaysThemNextOrShuffled() {
        playEveningRainAlone();
        tap("Albums");
        openMenuOf("First Light");
        tap("Add to queue");
        // Night Drive and Morning Light join Evening Rain, so the queue holds 3.
        assertEquals(3, PlayerState.queue.size());
        openMenuOf("First Light");
        tap("Add to queue");
        assertEquals("The songs are already in the queue", toast());

        openMenuOf("First Light");
        tap("Play next");
        assertEquals(3, PlayerState.queue.size());
        // With both album songs already queued, Play next keeps the queue size and the current
        // song.
        assertEquals("Evening Rain", PlayerState.queue.get(PlayerState.currentPosition).getTitle());
        tap("btn_next_song_playback");
        // Either First Light song may come next, so both titles are accepted.
        assertTrue(playerTitle(), playerTitle().equals("Morning Light") || playerTitle().equals("Night Drive"));

        openMenuOf("Second Wind");
        tap("Play shuffled");
        // Play shuffled replaces the queue with the album's one song.
        assertEquals(1, PlayerState.queue.size());
        assertEquals("Evening Rain", playerTitle());
    }
}
