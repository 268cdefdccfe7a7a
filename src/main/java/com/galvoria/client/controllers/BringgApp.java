package com.galvoria.client.controllers;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvoria.client.R;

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
        createChatNotificationChannel();
        BringgLog.info(TAG, "application created");
    }

    /** Unread chat messages are posted on the "chat" channel. */
    public void createChatNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("chat", getString(R.string.chat_title),
                    NotificationManager.IMPORTANCE_HIGH);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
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
