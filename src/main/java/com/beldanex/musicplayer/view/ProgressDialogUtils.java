package com.beldanex.musicplayer.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialogs of the app, to be shown by the caller while work runs.
 */
public class ProgressDialogUtils {

    public static ProgressDialog create(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        return dialog;
    }
}
