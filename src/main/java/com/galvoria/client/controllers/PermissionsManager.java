package com.galvoria.client.controllers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

/** The permissions the driver grants outside the usual runtime dialogs, in the system settings. */
public class PermissionsManager {
    /** Told that the driver closed the permission dialog without going to the settings. */
    public interface OnPermissionDialogCancelListener {
        void cancelClicked();
    }

    @NonNull
    public final BringgApp app;
    /** The permission dialog on screen, if any. */
    @Nullable
    public Dialog activeDialog;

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

    /** A copy of the permissions the driver denied, as kept in the preferences; null when none are kept. */
    @Nullable
    public Set<String> getDeniedPermissions() {
        Set<String> denied = app.getSharedPreferencesWrapper().getStringSet("denied permissions", null);
        return denied == null ? null : new HashSet<>(denied);
    }
}
