/*
 * Drives the app through its screen as a user would. Typing into the search field narrows the song
 * list to matching titles, and tapping a result plays that song as a queue of one. The settings
 * screen writes its choices to shared preferences, and a language change shows only after a
 * restart.
 */
package com.beldanex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beldanex.musicplayer.media.PlayerState;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Searching songs by title, and the settings screen that the drawer opens.
 */
public class SearchAndSettingsTest extends AppTest {

    @Test
    public void searchFiltersByTitleAndPlaysTheTappedSongAlone() {
        tap("Search");
        type("zzz");
        assertTrue(screen(), screen().contains("[text_no_item] Nothing here"));
        // A cleared text shows every song again.
        type("");
        assertFalse(screen(), screen().contains("Nothing here"));
        assertTrue(screen(), screen().contains("[song_title] Morning Light"));

        // Upper-case DRIVE still matches Night Drive, so the filter ignores case; Morning Light
        // drops out.
        type("DRIVE");
        String screen = screen();
        assertTrue(screen, screen.contains("[song_title] Night Drive"));
        assertFalse(screen, screen.contains("Morning Light"));

        tap("Night Drive");
        assertEquals("Night Drive", playerTitle());
        // A queue of one shows that the tapped song plays alone, not together with the rest of the
        // filtered list.
        assertEquals(1, PlayerState.queue.size());
        // The search closed, and the player opened.
        assertFalse(screen(), screen().contains("search_src_text"));
        assertTrue(screen(), screen().contains("[btn_back] Back"));
    }

    @Test
    public void settingsSaveTheHistoryLengthAndTheLanguageOfTheNextStart() {
        tap("(navigation)", "Settings");
        assertTrue(screen(), screen().contains("[num_of_song] 50"));

        tap("Songs kept in history", "10");
        assertEquals(10, prefs().getInt("pref_num_of_song_history", 0));
        assertTrue(screen(), screen().contains("[num_of_song] 10"));

        tap("Language", "French");
        assertEquals("fr", prefs().getString("pref_language", null));
        assertEquals("Restart the app to apply the change", ShadowToast.getTextOfLatestToast());
        assertTrue(screen(), screen().contains("[language_summary] French"));

        restart();
        // After the restart the tab labels read in French, taken from the saved pref_language
        // value.
        assertTrue(screen(), screen().contains("(Chansons)\nChansons\n(Artistes)"));
    }
}
