/*
 * A one-shot local broadcast receiver that reads a profile bitmap from the intent's "bitmap" extra
 * and shows it in the drawer header. It then uploads the bitmap through the user account actions
 * and observes the upload result with the activity as lifecycle owner.
 */
package com.galvoria.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.callbacks2.UnreadChatObserver;

public class ProfileImageReceiver extends BroadcastReceiver {

    public final DrawerActivity activity;

    public ProfileImageReceiver(DrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Bitmap bitmap = intent.getParcelableExtra("bitmap");

            if (bitmap != null) {
                activity.drawerHeader.loadDriverImage(bitmap);

                activity.getApp().getSDKClientInstance()
                        .getUserAccountActions()
                        .addProfileImage(bitmap).observe(activity, new UnreadChatObserver(activity));

            }
        }

        // Unregistering runs on every delivery, even for a null intent or a missing bitmap, so the
        // receiver handles at most one broadcast.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }
}
