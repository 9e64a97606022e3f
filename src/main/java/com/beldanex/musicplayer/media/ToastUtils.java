package com.beldanex.musicplayer.media;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages of the app; nothing is shown without a context.
 */
public class ToastUtils {

    public static void showToast(Context context, int messageId, int duration) {
        if (context != null) {
            Toast.makeText(context, messageId, duration).show();
        }
    }

    public static void showToastMessage(Context context, String message, int duration) {
        if (context != null) {
            Toast.makeText(context, message, duration).show();
        }
    }
}
