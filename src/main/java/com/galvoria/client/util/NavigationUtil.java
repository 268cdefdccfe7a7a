package com.galvoria.client.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvoria.client.controllers.BringgApp;
import com.galvoria.client.logging.ActionMonitor;
import com.galvoria.client.ui.preferences.AutoNavigationPreferenceDialogFragment;

import evlaria.models.configuration.AutoNavigationMode;
import evlaria.models.tasks.Task;
import evlaria.models.tasks.Waypoint;

public final class NavigationUtil {

    public static final String TAG = "NavigationUtil";

    private NavigationUtil() {
    }

    /** Navigation to the stop, by its address or its coordinates as the configuration favours. */
    public static void navigateAction(@NonNull Context context, @NonNull Waypoint waypoint) {
        launchNavigationChooserIntent(context, waypoint.getLat(), waypoint.getLng(), waypoint.getExtendedAddress(),
                BringgApp.getInstance().getConfig().favorAddressOnNavigation());
    }

    /** Navigation to the task's first stop opens once the task starts, where the driver chose so in the settings. */
    public static void navigateOnTaskStart(@NonNull Context context, @NonNull Task task) {
        Waypoint waypoint = task.getFirstWayPoint();
        if (waypoint != null && new AutoNavigationPreferenceDialogFragment.AutoNavigationModePreference(context).selectedMode()
                == AutoNavigationMode.ON_TASK_START) {
            navigateAction(context, waypoint);
        }
    }

    /**
     * Lets the driver pick a navigation app for the stop: by its address when the configuration
     * favours addresses and one is known, otherwise by its coordinates.
     */
    public static void launchNavigationChooserIntent(@NonNull Context context, double lat, double lng,
                                                     @Nullable String address, boolean favorAddress) {
        final String query = favorAddress && !TextUtils.isEmpty(address) ? address : lat + "," + lng;
        final Uri uri = Uri.parse("geo:" + lat + "," + lng + "?q=" + Uri.encode(query));
        final Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_VIEW, uri), null)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            ActionMonitor.getInstance().onError(TAG, "no navigation application, uri=" + uri);
        }
    }
}
