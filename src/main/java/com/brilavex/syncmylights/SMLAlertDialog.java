/*
 * A lazily created singleton holds at most one progress dialog, and opening a new one closes the
 * previous one. The choice and error dialogs are static and keep no state; the choice dialog
 * reports the user's answer through SMLAlertDialogInterface.
 */
package com.brilavex.syncmylights;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's dialogs: one progress dialog at a time, a yes/no choice and an error message.
 */
public class SMLAlertDialog {
    public interface SMLAlertDialogInterface {
        void onFinished(boolean confirmed);
    }

    /**
     * Since one shared instance holds the progress dialog, closeProgressDialog closes whichever
     * dialog was opened last, from any screen.
     */
    private static SMLAlertDialog instance;
    private ProgressDialog progressDialog;

    /**
     * Synchronized so that two threads calling at once cannot create two instances.
     */
    public static synchronized SMLAlertDialog getInstance() {
        if (instance == null) {
            instance = new SMLAlertDialog();
        }
        return instance;
    }

    /** Shows the text in the one progress dialog, closing any that is open. */
    public void showProgressDialog(int stringRes, Context context) {
        // Closes the earlier dialog first so its reference is not lost while it is still showing.
        closeProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(stringRes));
        // Back cannot dismiss it; only closeProgressDialog or the next showProgressDialog ends it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void closeProgressDialog() {
        // Can be called when no dialog is open; clearing the reference makes a second call do
        // nothing.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static void showChoiceDialog(Context context, String title, String message, int yesRes, int noRes,
                                        final SMLAlertDialogInterface listener) {
        // Not cancelable, so the only way to leave is one of the two buttons, and the listener
        // hears true for yes or false for no.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(yesRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onFinished(true);
                    }
                })
                .setNegativeButton(noRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onFinished(false);
                    }
                })
                .show();
    }

    /**
     * A null click listener means the button only closes the dialog.
     */
    public static void showErrorDialog(Context context, String message, int buttonRes) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(buttonRes, null)
                .show();
    }
}
