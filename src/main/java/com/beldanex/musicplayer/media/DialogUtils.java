package com.beldanex.musicplayer.media;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.beldanex.musicplayer.playback.PlaybackCommands;
import com.prio.music.player.zm.R;

/**
 * The app's plain dialogs: confirm, information, text input and the sleep timer.
 */
public class DialogUtils {
    /** Sleep timer choices in minutes; 0 turns the timer off. */
    private static final int[] TIMER_MINUTES = {0, 15, 30, 45, 60, 90};

    public interface TextInputCallback {
        void onTextEntered(String text);
    }

    /** Runs the action when the positive button is pressed. */
    public static void showConfirmDialog(Context context, String title, String message, Runnable onConfirm) {
        new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onConfirm.run())
                .setNegativeButton(R.string.dialog_btn_cancel, null)
                .show();
    }

    public static void showInfoDialog(Context context, String title, String message, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOk)
                .show();
    }

    /**
     * Asks for a text. An empty or blank entry shows emptyMessage and leaves the dialog open; any
     * other entry is handed to the callback trimmed and closes it.
     */
    public static void showTextInputDialog(Context context, String title, String emptyMessage, TextInputCallback callback) {
        EditText input = new EditText(context);
        input.setSingleLine();
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.dialog_btn_cancel, null)
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                ToastUtils.showToastMessage(context, emptyMessage, Toast.LENGTH_SHORT);
                return;
            }
            dialog.dismiss();
            callback.onTextEntered(text);
        });
    }

    /**
     * Lets the user pick when playback stops, saves the choice where PlaybackService reads it and
     * starts (or with 0, cancels) the service's countdown.
     */
    public static void showTimerDialog(Activity activity) {
        SharedPreferences prefs = PlayerUtils.getPreferences(activity);
        int current = prefs.getInt("pref_time_countdown", 0);
        String[] items = new String[TIMER_MINUTES.length];
        int checked = 0;
        for (int i = 0; i < TIMER_MINUTES.length; i++) {
            items[i] = TIMER_MINUTES[i] == 0 ? activity.getString(R.string.timer_off)
                    : activity.getString(R.string.timer_minutes, TIMER_MINUTES[i]);
            if (TIMER_MINUTES[i] == current) {
                checked = i;
            }
        }
        new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.timer)
                .setSingleChoiceItems(items, checked, (dialog, which) -> {
                    int minutes = TIMER_MINUTES[which];
                    prefs.edit().putInt("pref_time_countdown", minutes)
                            .putBoolean("pref_enable_timer", minutes > 0)
                            .putLong("pref_start_time", minutes > 0 ? System.currentTimeMillis() : 0L)
                            .apply();
                    PlaybackCommands.startTimeCountdown(activity);
                    dialog.dismiss();
                })
                .show();
    }
}
