/*
 * Writes the driver's actions and screen errors into the app log through one shared instance.
 * Every onAction overload ends in the string form, which logs action= followed by the name and the
 * details. sendLogAsync also asks the SDK client's log report supervisor to report now.
 */
package com.galvoria.client.logging;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvoria.client.controllers.BringgApp;

import evlaria.logging.BringgLog;

/** Records the driver's actions and the errors the screens report, into the app's log. */
public class ActionMonitor {

    public enum UserAction {
        AppRating, drawer_scan_screen_switch_to_normal_mode, permission_dialog_canceled, permission_dialog_ok,
        scan_success, sort_by_distance, sort_by_priority, sort_by_time, start, start_shift,
        take_picture_approved, take_picture_canceled
    }

    private static final String TAG = "ActionMonitor";
    private static final ActionMonitor INSTANCE = new ActionMonitor();

    @NonNull
    public static ActionMonitor getInstance() {
        return INSTANCE;
    }

    public void onAction(@NonNull UserAction action) {
        // Details are empty, so sort_by_time logs as "action=sort_by_time " with a trailing space.
        onAction(action.name(), "");
    }

    public void onAction(@NonNull UserAction action, String details) {
        onAction(action.name(), details);
    }

    public void onAction(@NonNull String action, String details) {
        BringgLog.info(TAG, "action=" + action + " " + details);
    }

    public void onError(@NonNull String screen, String error) {
        // Logged at error level as the screen, a colon and the error, for example "Tasks:
        // timeout".
        BringgLog.error(TAG, screen + ": " + error);
    }

    /** Uploads the device log now, in the background; the details, if any, are logged first. */
    public void sendLogAsync(@NonNull Context context, @Nullable String details) {
        // The context's application object must be the app class cast below, or a
        // ClassCastException follows. Null details skip the action line, but the report still
        // runs.
        if (details != null) {
            onAction("send_log", details);
        }
        ((BringgApp) context.getApplicationContext()).getSDKClientInstance().logsReportSupervisor.reportNow();
    }
}
