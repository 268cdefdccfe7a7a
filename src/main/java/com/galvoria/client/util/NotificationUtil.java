/*
 * Posts and cancels the app's notifications on a single channel named after the app. Both notify
 * overloads end in the tagged one. That overload makes sure the channel exists, wraps the intent
 * in an immutable pending intent, and posts a notification that closes when tapped. A notification
 * is identified by its tag and id, so cancelNotification needs the same pair that was used to post
 * it.
 */
package com.galvoria.client.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.galvoria.client.R;

/** The app's own notifications (not chat, not the shift's), on one channel. */
public final class NotificationUtil {
    /**
     * Used both for the channel and for each notification built here.
     */
    public static final String CHANNEL_ID = "general";

    private NotificationUtil() {
    }

    /** Posts the text under the id; tapping it opens the intent's screen. */
    public static void notify(@NonNull Context context, @NonNull String text, @NonNull Intent intent, int id, int priority) {
        // A null tag leaves the id as the only key of the notification.
        notify(context, null, text, intent, id, priority);
    }

    /** Posts the text under the tag and id; tapping it opens the intent's screen. */
    public static void notify(@NonNull Context context, @Nullable String tag, @NonNull String text, @NonNull Intent intent,
                              int id, int priority) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O on; creating an existing channel again does not
            // fail, so doing it on each post keeps the channel present.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH));
        }
        // The id is also the request code, so notifications with different ids keep separate
        // pending intents, while FLAG_UPDATE_CURRENT refreshes the extras of one with the same id
        // and intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(tag, id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo_placeholder)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setPriority(priority)
                .build());
    }

    /**
     * Tag and id must match those passed to notify; a null tag matches the untagged overload.
     */
    public static void cancelNotification(@NonNull Context context, int id, @Nullable String tag) {
        context.getSystemService(NotificationManager.class).cancel(tag, id);
    }
}
