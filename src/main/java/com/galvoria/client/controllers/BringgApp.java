package com.galvoria.client.controllers;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import evlaria.logging.BringgLog;

/**
 * The application: holds what the screens share and hands it to them.
 */
public class BringgApp extends Application {

    public static final String TAG = "BringgApp";

    private static BringgApp instance;

    public final ErrorManager errorManager = new ErrorManager();

    @Nullable
    private ProgressDialog progressDialog;

    public static BringgApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(errorManager);
        BringgLog.info(TAG, "application created");
    }

    public void sendLocalAppBroadcast(@NonNull Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void showProgress(@NonNull Activity activity) {
        stopProgress();
        if (activity.isFinishing()) {
            return;
        }
        progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void stopProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }
}
