/*
 * Writes debug-level messages to the Android log, either under the fixed tag MusicPlayer or under
 * a tag the caller gives.
 */
package com.beldanex.musicplayer.media;

import android.util.Log;

/**
 * The app's debug log.
 */
public class AppLogger {
    private static final String TAG = "MusicPlayer";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logWithTag(String tag, String message) {
        Log.d(tag, message);
    }
}
