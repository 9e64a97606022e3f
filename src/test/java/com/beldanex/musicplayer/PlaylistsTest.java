/*
 * Manages playlists through each row's more menu and the dialogs it opens, checking toasts, the
 * playlists tab's rows and the songs a playlist opens. addToPlaylist goes through New playlist
 * with a typed name. The last test rebuilds the activity from saved state while a dialog is open.
 */
package com.beldanex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.beldanex.musicplayer.activity.MainActivity;
import com.prio.music.player.zm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Playlists: a song added to a new playlist, the playlist opened, renamed and deleted; a song added
 * to an existing one.
 */
public class PlaylistsTest extends AppTest {

    private void addToPlaylist(String song, String playlist) {
        openMenuOf(song);
        tap("Add to playlist", "New playlist");
        type(playlist);
        tap("OK");
    }

    @Test
    public void songAddedToANewPlaylistWhichIsOpenedRenamedAndDeleted() {
        addToPlaylist("Morning Light", "Road");
        assertEquals("Added to Road", ShadowToast.getTextOfLatestToast());

        tap("Playlists");
        // The subtitle counts the playlist's songs; Road holds Morning Light alone.
        assertTrue(screen(), screen().contains("[item_title] Road\n[item_subtitle] 1 songs"));
        tap("Road");
        assertTrue(screen(), screen().contains("Morning Light"));
        assertFalse(screen(), screen().contains("Night Drive"));
        // Keeps the fragment that owns the playlist's song list, so it can still be checked after
        // back.
        Fragment songs = FragmentManager.findFragment(activity.findViewById(R.id.rv_list_songs));
        back();
        // The playlist's song list closed with it.
        assertFalse(songs.isAdded());

        openMenuOf("Road");
        tap("Rename");
        type("Trip");
        tap("OK");
        assertTrue(screen(), screen().contains("[item_title] Trip"));

        openMenuOf("Trip");
        // Delete asks for confirmation, which OK gives.
        tap("Delete", "OK");
        assertEquals("Playlist deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(screen(), screen().contains("Trip"));
    }

    @Test
    public void songAddedOnceToAPlaylistChosenByNameInAnyCase() {
        addToPlaylist("Morning Light", "Road");
        addToPlaylist("Night Drive", "road");
        // The typed name matches the playlist Road, which asks before replacing its songs.
        tap("OK");
        // Confirming the replacement leaves Road with Night Drive alone, so Morning Light is gone.
        tap("Playlists", "Road");
        assertTrue(screen(), screen().contains("Night Drive"));
        assertFalse(screen(), screen().contains("Morning Light"));
        back();

        tap("Songs");
        openMenuOf("Night Drive");
        // Choosing Road by name now finds Night Drive already there and shows the already-present
        // toast.
        tap("Add to playlist", "Road");
        assertEquals("The song is already in this playlist", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newPlaylistTypedInADialogThatOutlivedItsScreen() {
        openMenuOf("Morning Light");
        tap("Add to playlist");
        // The screen is made anew, as on a rotation, and the dialog with it.
        Bundle state = new Bundle();
        app.pause().saveInstanceState(state).stop().destroy();
        // setup(state) hands the saved bundle to the new activity, so the open dialog is restored
        // with it.
        app = Robolectric.buildActivity(MainActivity.class).setup(state);
        activity = app.get();
        device.settle();

        tap("New playlist");
        type("Road");
        tap("OK");
        // The check only needs the songs list to show again once the restored dialog has finished.
        assertTrue(screen(), screen().contains("[song_title] Morning Light"));
    }
}
