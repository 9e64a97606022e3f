/*
 * Reads the rendered screen text, where each view shows as its id in brackets followed by its
 * text, to check the three library tabs and the lists that an artist or album opens.
 */
package com.beldanex.musicplayer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Browsing the device's music: the songs, artists and albums tabs and the lists they open.
 */
public class LibraryTest extends AppTest {

    @Test
    public void songsTabListsTheSongsOfTheMediaStore() {
        String screen = screen();
        assertTrue(screen, screen.contains("[song_title] Evening Rain\n[song_artist] Ann"));
        assertTrue(screen, screen.contains("[song_title] Morning Light\n[song_artist] Ann"));
        assertTrue(screen, screen.contains("[song_title] Night Drive\n[song_artist] Bob"));
    }

    @Test
    public void artistOpensItsSongs() {
        tap("Artists");
        // Ann has Evening Rain on Second Wind and Morning Light on First Light, hence 2 albums and
        // 2 songs.
        assertTrue(screen(), screen().contains("[item_title] Ann\n[item_subtitle] 2 albums, 2 songs"));

        tap("Ann");
        String screen = screen();
        assertTrue(screen, screen.contains("Ann") && screen.contains("Evening Rain") && screen.contains("Morning Light"));
        assertFalse(screen, screen.contains("Night Drive"));
    }

    @Test
    public void albumOpensItsSongs() {
        tap("Albums", "First Light");
        String screen = screen();
        assertTrue(screen, screen.contains("Morning Light") && screen.contains("Night Drive"));
        // Evening Rain sits on Second Wind, so it must be missing from First Light's list.
        assertFalse(screen, screen.contains("Evening Rain"));
    }
}
