/*
 * Static helpers that send the driver to other apps: the Play Store page, this app's system
 * settings page and a mail composer. They also check which store installed the app and count the
 * minutes until a task may start. A missing target app is handled: the store link falls back to
 * the store's web page, and the mail chooser reports to ActionMonitor.
 */
package com.galvoria.client.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvoria.client.controllers.BringgApp;
import com.galvoria.client.logging.ActionMonitor;

import evlaria.logging.BringgLog;
import evlaria.models.tasks.Task;

import java.util.concurrent.TimeUnit;

public final class Utils {

    public static final String TAG = "Utils";

    /**
     * Installer package name that the system records for apps installed by the Play Store.
     */
    public static final String STORE_INSTALLER = "com.android.vending";

    private Utils() {
    }

    /**
     * True when the app was installed from the Play Store.
     */
    public static boolean isStoreVersion(@NonNull Context context) {
        // A null installer, as for a side-loaded install, gives false through equals; an unknown
        // package throws, and that case also counts as not from the store.
        try {
            return STORE_INSTALLER.equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
        } catch (IllegalArgumentException e) {
            BringgLog.error(TAG, "installer not found, package=" + context.getPackageName());
            return false;
        }
    }

    public static void startGooglePlayActivity(@NonNull Context context, @NonNull String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no app handles market: links; the same page opens through its web
            // address instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @NonNull
    public static Intent getIntentForSettingsScreen(@NonNull Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
    }

    public static void sendSupportEmail(@NonNull BringgApp app, @NonNull Activity activity, @Nullable String email,
                                        @NonNull String subject, @Nullable Uri attachment) {
        // Without an attachment, SENDTO with a mailto: uri offers only mail apps; with one, SEND
        // carries the stream, and the read grant lets the chosen app open it.
        Intent intent = new Intent(attachment == null ? Intent.ACTION_SENDTO : Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_EMAIL, new String[]{email})
                .putExtra(Intent.EXTRA_SUBJECT, subject);
        if (attachment == null) {
            intent.setData(Uri.parse("mailto:"));
        } else {
            intent.setType("message/rfc822").putExtra(Intent.EXTRA_STREAM, attachment)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            activity.startActivity(Intent.createChooser(intent, subject));
        } catch (ActivityNotFoundException e) {
            ActionMonitor.getInstance().onError(TAG, "no mail application, package=" + app.getPackageName());
        }
    }

    /**
     * Whole minutes, rounded up, until the driver may start the task: the configured number of
     * minutes before its first waypoint's scheduled time. 0 when it may start now or has no
     * scheduled time.
     */
    public static int getMinutesBeforeDriverCanStartTask(@NonNull Task task, int minutesBeforeDriverCanStartTask) {
        // A time of zero or below means there is no scheduled time, so the task may start now.
        final long scheduledAt = task.getTimeWillBeLateIfNotStarted();
        if (scheduledAt <= 0) {
            return 0;
        }
        // Example: scheduled at 10:30:00 with 15 minutes allowed and now 10:10:30 leaves 4.5
        // minutes; adding one minute less a millisecond before the integer division rounds this up
        // to 5.
        final long millisLeft = scheduledAt - TimeUnit.MINUTES.toMillis(minutesBeforeDriverCanStartTask) - System.currentTimeMillis();
        return millisLeft <= 0 ? 0 : (int) ((millisLeft + TimeUnit.MINUTES.toMillis(1) - 1) / TimeUnit.MINUTES.toMillis(1));
    }
}
