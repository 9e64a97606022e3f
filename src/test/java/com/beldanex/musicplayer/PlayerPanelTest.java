/*
 * Expands the player panel over a playing song and works its buttons, checking the preferences
 * each button writes and how playback goes on afterwards. Waits are sized by the songs' lengths of
 * 4, 5 and 6 seconds, so each wait ends a song. The sleep timer tests wait whole minutes on
 * simulated time.
 */
package com.beldanex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.beldanex.musicplayer.media.PlayerState;
import com.prio.music.player.zm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The expanded player: favorites, the repeat and shuffle modes, the queue page and the sleep timer.
 */
public class PlayerPanelTest extends AppTest {

    private void playAndExpand(String song) {
        tap(song, "ll_playback_control");
    }

    @Test
    public void likedSongIsListedInFavorites() {
        playAndExpand("Morning Light");
        tap("btn_like");
        assertEquals("2,", prefs().getString("pref_list_favorites", ""));

        tap("Back", "Favorites");
        String screen = screen();
        assertTrue(screen, screen.contains("[song_title] Morning Light"));
        assertFalse(screen, screen.contains("[song_title] Night Drive"));
    }

    @Test
    public void likeNeedsASongAndMatchesWholeSongIds() {
        // With no song playing, liking must leave the favorites empty.
        tap("dragView", "btn_like");
        assertEquals("", prefs().getString("pref_list_favorites", ""));
        back();

        // A song with the id 12 was liked before; Morning Light has the id 2.
        prefs().edit().putString("pref_list_favorites", "12,").commit();
        playAndExpand("Morning Light");
        ImageView like = activity.findViewById(R.id.btn_like);
        // The border icon shows Morning Light as not liked, even though the stored text 12, ends
        // with 2,.
        assertEquals(R.drawable.ic_favorite_border, shadowOf(like.getDrawable()).getCreatedFromResId());
        tap("btn_like");
        assertEquals("12,2,", prefs().getString("pref_list_favorites", ""));
        tap("btn_like");
        assertEquals("12,", prefs().getString("pref_list_favorites", ""));
    }

    @Test
    public void repeatCyclesThroughAllOneAndOffAndRepeatsTheSong() {
        // Night Drive is the last song of the list, so the repeat-all wrap to the first song shows
        // after its 6 seconds.
        playAndExpand("Night Drive");
        tap("btn_repeat");
        assertTrue(prefs().getBoolean("pref_repeat_all", false));
        assertFalse(prefs().getBoolean("pref_repeat_one", false));

        // The last song of the list goes on with the first one (the history is newest first).
        waitSeconds(6);
        assertTrue(prefs().getString("pref_list_history", "").endsWith("1,3,"));

        tap("btn_repeat");
        assertTrue(prefs().getBoolean("pref_repeat_one", false));
        String song = playerTitle();
        // Five seconds outlast the 4-second Evening Rain, so an unchanged title while playing
        // means the song started again.
        waitSeconds(5);
        assertEquals(song, playerTitle());
        assertTrue(PlayerState.isPlaying);

        tap("btn_repeat");
        // Defaults of true make both checks fail unless each key was written as false.
        assertFalse(prefs().getBoolean("pref_repeat_all", true));
        assertFalse(prefs().getBoolean("pref_repeat_one", true));
    }

    @Test
    public void shufflePlaysEverySongOnceThenStops() {
        playAndExpand("Morning Light");
        tap("btn_shuffle");
        assertTrue(prefs().getBoolean("pref_shuffle", false));
        // Turning shuffle on while Morning Light plays leaves the other two songs in the shuffle
        // order.
        assertEquals(2, PlayerState.shuffleOrder.size());

        waitSeconds(5);
        waitSeconds(6);
        waitSeconds(6);
        // All three songs played: the shuffle order is used up and playback stopped.
        assertTrue(PlayerState.shuffleOrder.isEmpty());
        assertFalse(PlayerState.isPlaying);
        // Six characters hold three one-digit ids with their commas, so each song was recorded
        // once.
        assertEquals("1,2,3,".length(), prefs().getString("pref_list_history", "").length());
    }

    @Test
    public void queuePageShowsTheQueueAndPlaysATappedSong() {
        tap("Morning Light");
        openMenuOf("Evening Rain");
        tap("Play next");
        assertEquals("Plays next", ShadowToast.getTextOfLatestToast());
        tap("ll_playback_control");
        swipeLeft("view_pager");
        // The queue: the playing song, then the one to play next, then the rest.
        String queue = screen();
        // lastIndexOf takes the final Evening Rain in the screen text, which is the one the queue
        // order is checked against.
        int evening = queue.lastIndexOf("[song_title] Evening Rain");
        assertTrue(queue, queue.indexOf("[song_title] Morning Light") < evening
                && evening < queue.indexOf("[song_title] Night Drive"));

        tap("Night Drive");
        assertEquals("Night Drive", playerTitle());
        assertTrue(PlayerState.isPlaying);
    }

    @Test
    public void sleepTimerStopsPlayback() {
        // Repeat all keeps the 15-second list looping, so only the timer can stop playback within
        // the 15 minutes.
        PlayerState.repeatAll = true;
        playAndExpand("Morning Light");
        tap("Sleep timer", "15 min");
        assertEquals(15, prefs().getInt("pref_time_countdown", 0));

        waitSeconds(14 * 60);
        assertTrue(PlayerState.isPlaying);
        waitSeconds(60);
        assertFalse(PlayerState.isPlaying);
        // The default of true makes this check pass only if the timer wrote false.
        assertFalse(prefs().getBoolean("pref_enable_timer", true));
    }

    @Test
    public void sleepTimerEndsWithItsService() {
        playAndExpand("Morning Light");
        tap("Sleep timer", "15 min", "btn_play_pause");
        // The timer is set and playback paused before the service is destroyed directly.
        device.playbackService().onDestroy();

        waitSeconds(15 * 60);
        // After the full 15 minutes, the stored countdown is still the chosen 15.
        assertEquals(15, prefs().getInt("pref_time_countdown", 0));
    }
}
