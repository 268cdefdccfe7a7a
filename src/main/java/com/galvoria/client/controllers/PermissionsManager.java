package com.galvoria.client.controllers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;

/** The permissions the driver grants outside the usual runtime dialogs, in the system settings. */
public class PermissionsManager {
    @NonNull
    public final BringgApp app;

    public PermissionsManager(@NonNull BringgApp app) {
        this.app = app;
    }

    /** The app draws its alerts over other apps, which needs the overlay permission. */
    public boolean shouldRequestOverlayPermission(@NonNull Activity activity) {
        return !Settings.canDrawOverlays(activity);
    }

    /** Opens the app's page in the system settings, where a denied permission can be granted. */
    public void redirectToSettingsScreen(@NonNull Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
