package com.beldanex.musicplayer.media;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.beldanex.musicplayer.model.Song;

import java.io.File;
import java.util.Locale;

/**
 * Helpers of the player: its preferences, progress and time conversions, and the actions on a
 * song file (share, ringtone, media store update and delete) and on the app (feedback, rating).
 */
public class PlayerUtils {

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Formats milliseconds as m:ss, or h:mm:ss from one hour on. */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** The played part of a track in percent, 0 while the duration is unknown. */
    public static int getProgressPercent(long position, long duration) {
        if (duration <= 0) {
            return 0;
        }
        return (int) (position * 100 / duration);
    }

    /** The position in milliseconds that a percent of the track stands for. */
    public static int progressToPosition(int progress, int duration) {
        return (int) ((long) progress * duration / 100);
    }

    public static void shareFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void setAsRingtone(Context context, Song song) {
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getId());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        context.getContentResolver().update(uri, values, null, null);
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
    }

    /** Writes a renamed song's title, file name and path into its media store row. */
    public static int updateSongInMediaStore(Context context, Song song, String extension) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, song.getTitle());
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, song.getTitle() + extension);
        values.put(MediaStore.Audio.Media.DATA, song.getPath());
        return context.getContentResolver().update(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getId()),
                values, null, null);
    }

    public static int deleteSongFromMediaStore(Context context, long songId) {
        return context.getContentResolver().delete(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId), null, null);
    }

    /** Hides the soft keyboard and clears the focused view before another dialog opens. */
    public static void resetState(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            focus.clearFocus();
        }
    }

    public static void sendFeedback(Activity activity, String subject, String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLogger.log("no mail app: " + e.getMessage());
        }
    }

    public static void rateApp(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
