/*
 * Builds and shows a standard alert dialog and reports its closing through DialogCallback; the
 * dismiss listener is the only place the callback is called.
 */
package com.eldanix.videos.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Small message dialogs.
 */
public class DialogUtils {

    /**
     * Shows a message with a positive and, when negative is not null, a negative button. Either
     * button closes it; the callback is told whenever it closes.
     */
    public static void showInfoDialog(Context context, boolean cancelable, String title,
                                      String message, String positive, String negative,
                                      final DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(cancelable);
        builder.setTitle(title);
        builder.setMessage(message);
        // Buttons get no listener of their own, so each just closes the dialog; the callback
        // cannot tell which button was pressed.
        builder.setPositiveButton(positive, null);
        if (negative != null) {
            builder.setNegativeButton(negative, null);
        }
        // Dismiss fires when either button closes the dialog and also when it is cancelled while
        // cancelable, so every way of closing reaches the callback.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // callback may be null; the dialog then closes with no notice.
                if (callback != null) {
                    callback.onDialogClosed();
                }
            }
        });
        builder.show();
    }
}
