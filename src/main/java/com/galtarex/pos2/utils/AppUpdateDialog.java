package com.galtarex.pos2.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks to update the app. Update opens the app's page in the store; a forced update has no
 * Cancel and cannot be dismissed otherwise.
 */
public class AppUpdateDialog {
    private final Context context;
    private AlertDialog dialog;

    public AppUpdateDialog(Context context) {
        this.context = context;
    }

    public void showVersionAlert(boolean forcefully, String title, String message, String ok, String cancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(!forcefully)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog closes after a button click, so even a forced alert goes
                        // away once the store page is opened.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                });
        // A null listener on the negative button just closes the dialog.
        if (!forcefully) {
            builder.setNegativeButton(cancel, null);
        }
        // show() builds and displays the dialog in one step. A second call replaces the reference,
        // so dismiss reaches only the newest dialog.
        dialog = builder.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
