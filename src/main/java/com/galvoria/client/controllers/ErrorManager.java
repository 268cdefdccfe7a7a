/*
 * Logs each API error on the calling thread, then posts the message to the main looper, where
 * showError puts it in an alert dialog on the app's resumed activity. The dialog is kept in
 * errorDialog and given an ErrorDialogDismissListener built with this manager.
 */
package com.galvoria.client.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvoria.client.R;

import app.callbacks2.ErrorDialogDismissListener;
import evlaria.logging.BringgLog;

/**
 * Shows server errors to the driver, one dialog at a time, over the screen in the foreground.
 * Errors may come from any thread; the dialog is shown on the main thread.
 */
public class ErrorManager {

    public static final String TAG = "ErrorManager";

    @Nullable
    public Dialog errorDialog;

    @NonNull
    private final BringgApp app;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ErrorManager(@NonNull BringgApp app) {
        this.app = app;
    }

    public void onApiError(@Nullable String url, @Nullable String message) {
        BringgLog.error(TAG, "api error, url=" + url + ", message=" + message);
        // The post puts the dialog work on the main thread whatever thread called; only the
        // message is carried over, the url goes to the log alone.
        mainHandler.post(() -> showError(message));
    }

    private void showError(@Nullable String message) {
        final Activity activity = app.resumedActivity;
        // With no resumed activity, or one finishing, the error is dropped rather than kept for
        // later.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // An error arriving while a dialog is up is dropped, so the driver sees the first message
        // only.
        if (errorDialog != null && errorDialog.isShowing()) {
            return;
        }
        errorDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.error_dialog_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        errorDialog.setOnDismissListener(new ErrorDialogDismissListener(this));
        errorDialog.show();
    }
}
