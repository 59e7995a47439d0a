package com.zenrinor.theme.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogUtils {

    /**
     * Shows a message with a positive and a negative button; the listener hears both.
     */
    public static void showDialog(Activity activity, String message, int positive, int negative,
            DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(positive, listener)
                .setNegativeButton(negative, listener).show();
    }
}
