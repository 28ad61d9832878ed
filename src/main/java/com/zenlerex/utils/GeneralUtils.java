/*
 * Shows a plain message dialog with an OK button, from either a string resource or text, and can
 * run a callback after it closes.
 */
package com.zenlerex.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class GeneralUtils {

    /**
     * Turns the resource id into text through the context, so both overloads show the same dialog.
     */
    public static void showSimpleDialogMessage(int messageId, Runnable onDismiss, Context context) {
        showSimpleDialogMessage(context.getString(messageId), onDismiss, context);
    }

    /**
     * A message with an OK button. onDismiss, when given, runs once the dialog is gone, however it
     * was closed.
     */
    public static void showSimpleDialogMessage(String message, final Runnable onDismiss, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (onDismiss != null) {
                            onDismiss.run();
                        }
                    }
                })
                .show();
    }
}
