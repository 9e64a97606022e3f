/*
 * Exercises the song menu's file actions against real WAV files in the music folder and the test
 * media store. Each test opens a song's menu and taps an action. It then checks the file on disk,
 * the DATA path the store keeps for the song's id, the toasts and any started intents. The ids are
 * fixed per song: Evening Rain 1, Morning Light 2 and Night Drive 3.
 */
package com.beldanex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The song menu's actions on the song's file: rename, delete, share, details and set
 * as ringtone.
 */
public class SongFilesTest extends AppTest {

    /**
     * Reads the file path the media store holds for a song id, or returns null once that row is
     * gone; the id goes straight into the selection text.
     */
    private String storedPath(long id) {
        try (Cursor cursor = device.app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA}, "_id=" + id, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void renamedSongKeepsItsFolderAndExtension() {
        openMenuOf("Morning Light");
        tap("Rename");
        type("Dawn");
        tap("OK");

        File renamed = new File(music, "Dawn.wav");
        assertTrue(renamed.exists());
        assertFalse(new File(music, "Morning Light.wav").exists());
        // The store's row for Morning Light, id 2, now points at the renamed file, so the rename
        // updated both the disk and the media store.
        assertEquals(renamed.getPath(), storedPath(2));
        assertTrue(screen(), screen().contains("[song_title] Dawn"));
    }

    @Test
    public void emptyNameIsRefusedAndTheDialogStays() {
        openMenuOf("Morning Light");
        tap("Rename");
        // A name of only spaces is refused just like an empty one.
        type("  ");
        tap("OK");
        assertEquals("The name cannot be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(music, "Morning Light.wav").exists());
        assertTrue(screen(), screen().contains("Rename"));
    }

    @Test
    public void deletedSongLeavesTheDeviceButThePlayingSongStays() {
        openMenuOf("Evening Rain");
        tap("Delete", "OK");
        assertEquals("Song deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(music, "Evening Rain.wav").exists());
        assertEquals(null, storedPath(1));
        assertFalse(screen(), screen().contains("Evening Rain"));

        // Tapping Night Drive starts it playing, which is why the later Delete is refused.
        tap("Night Drive");
        openMenuOf("Night Drive");
        tap("Delete");
        assertEquals("The playing song cannot be deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(music, "Night Drive.wav").exists());
    }

    @Test
    public void shareSendsTheFileDetailsShowItAndSetAsRingtoneSetsIt() {
        openMenuOf("Night Drive");
        tap("Share");
        // Share starts a chooser that wraps the ACTION_SEND intent; its stream URI ends with the
        // URL-encoded file name.
        Intent chooser = shadowOf(device.app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)).endsWith("Night%20Drive.wav"));

        openMenuOf("Night Drive");
        tap("Details");
        assertTrue(screen(), screen().contains("Album: First Light\nPath: " + new File(music, "Night Drive.wav")));
        tap("OK");

        openMenuOf("Night Drive");
        tap("Set as ringtone");
        // The default ringtone becomes the media store content URI for id 3, not the file path.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 3),
                RingtoneManager.getActualDefaultRingtoneUri(device.app, RingtoneManager.TYPE_RINGTONE));
    }
}
