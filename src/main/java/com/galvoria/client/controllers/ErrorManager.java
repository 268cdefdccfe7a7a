package com.galvoria.client.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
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
public class ErrorManager implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = "ErrorManager";

    @Nullable
    public Dialog errorDialog;

    @Nullable
    private Activity resumedActivity;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void onApiError(@Nullable String url, @Nullable String message) {
        BringgLog.error(TAG, "api error, url=" + url + ", message=" + message);
        mainHandler.post(() -> showError(message));
    }

    private void showError(@Nullable String message) {
        final Activity activity = resumedActivity;
        if (activity == null || activity.isFinishing()) {
            return;
        }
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

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        resumedActivity = activity;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
