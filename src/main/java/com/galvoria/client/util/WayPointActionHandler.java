/*
 * Starts the screen or outside app that performs a waypoint action, always through
 * startActivityForResult under one request code. withAction copies the action's ids and item into
 * intent extras, and actionData rebuilds an ActionData from those extras in the opened screen, so
 * both must use the same keys. A start returns false instead of throwing when no screen matches
 * the action or no activity handles the intent, after reporting to ActionMonitor.
 */
package com.galvoria.client.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvoria.client.logging.ActionMonitor;
import com.galvoria.client.ui.actions.TakeNoteActivity;
import com.galvoria.client.ui.actions.TakeSignatureActivity;
import com.galvoria.client.ui.activities.CollectCashActivity;
import com.galvoria.client.ui.activities.CollectTipActivity;
import com.galvoria.client.ui.activities.ScanActivity;
import com.galvoria.client.ui.form.FormActivity;
import com.galvoria.client.ui.inventory.returns.ReturnItemsActivity;

import evlaria.actions.ActionData;
import evlaria.models.configuration.TaskAction;
import evlaria.models.configuration.TaskActionItem;

/**
 * Opens the screen that does one waypoint action; the action's result comes back to the activity's
 * onActivityResult under {@link #REQUEST_CODE_WAY_POINT_ACTION}.
 */
public final class WayPointActionHandler {
    public static final String TAG = "WayPointActionHandler";
    /**
     * Every start here uses this one code.
     */
    public static final int REQUEST_CODE_WAY_POINT_ACTION = 4;
    public static final String EXTRA_TASK_ID = "task_id";
    public static final String EXTRA_WAY_POINT_ID = "way_point_id";
    public static final String EXTRA_ACTION_ID = "action_id";
    public static final String EXTRA_ACTION_ITEM = "action_item";
    public static final String EXTRA_TASK_INVENTORY_ID = "task_inventory_id";

    private WayPointActionHandler() {
    }

    /**
     * Photo actions go to the camera; forms, notes, signatures, scans, cash and tips to their screens;
     * rejecting inventory to the return-items screen. The other actions have no screen of their own here.
     */
    public static boolean startActionActivityForResult(@NonNull Activity activity, @NonNull ActionData actionData) {
        // The action item must be set; its action decides the target.
        TaskAction action = actionData.getActionItem().getTaskAction();
        if (action == TaskAction.TAKE_PICTURE) {
            return startCameraActivityForResult(activity, actionData);
        }
        // Form, add-inventory and edit-inventory-details share the form screen; any action not
        // listed here ends as null.
        Class<?> screen = action == TaskAction.REJECT_INVENTORY ? ReturnItemsActivity.class
                : action == TaskAction.TAKE_NOTE ? TakeNoteActivity.class
                : action == TaskAction.TAKE_SIGNATURE ? TakeSignatureActivity.class
                : action == TaskAction.FORM || action == TaskAction.ADD_INVENTORY || action == TaskAction.EDIT_INVENTORY_DETAILS ? FormActivity.class
                : action == TaskAction.TAKE_SCAN ? ScanActivity.class
                : action == TaskAction.TAKE_CASH ? CollectCashActivity.class
                : action == TaskAction.TAKE_TIP ? CollectTipActivity.class : null;
        // Reported and answered with false, so the caller decides what to do next.
        if (screen == null) {
            ActionMonitor.getInstance().onError(TAG, "no screen for action=" + action);
            return false;
        }
        return start(activity, withAction(new Intent(activity, screen), actionData));
    }

    public static boolean startCameraActivityForResult(@NonNull Activity activity, @NonNull ActionData actionData) {
        // Unlike ImageUtil.getIntentForFullPicture, no output uri is added to this camera request.
        return start(activity, withAction(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), actionData));
    }

    public static boolean startGalleryActivityForResult(@NonNull Activity activity, @NonNull ActionData actionData) {
        // ACTION_PICK with an image type lets the driver choose an existing picture instead of
        // taking one.
        return start(activity, withAction(new Intent(Intent.ACTION_PICK).setType("image/*"), actionData));
    }

    /** The action a screen was opened for, as {@link #withAction} put it in the intent. */
    @NonNull
    public static ActionData actionData(@NonNull Intent intent, @Nullable String note) {
        // Missing id extras read as 0, and the item is read back as a serialized extra; the
        // remaining fields are null, false or the given note.
        return new ActionData(intent.getLongExtra(EXTRA_TASK_ID, 0), intent.getLongExtra(EXTRA_WAY_POINT_ID, 0),
                intent.getLongExtra(EXTRA_TASK_INVENTORY_ID, 0),
                (TaskActionItem) intent.getSerializableExtra(EXTRA_ACTION_ITEM), null, null, false, note);
    }

    @NonNull
    private static Intent withAction(@NonNull Intent intent, @NonNull ActionData actionData) {
        return intent.putExtra(EXTRA_TASK_ID, actionData.getTaskId())
                .putExtra(EXTRA_WAY_POINT_ID, actionData.getWayPointId())
                .putExtra(EXTRA_TASK_INVENTORY_ID, actionData.getTaskInventoryId())
                .putExtra(EXTRA_ACTION_ID, actionData.getActionId())
                .putExtra(EXTRA_ACTION_ITEM, actionData.getActionItem());
    }

    /**
     * Turns a missing handler into false after logging the intent's action, which is null for the
     * explicit screen intents.
     */
    private static boolean start(@NonNull Activity activity, @NonNull Intent intent) {
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_WAY_POINT_ACTION);
            return true;
        } catch (ActivityNotFoundException e) {
            ActionMonitor.getInstance().onError(TAG, "no activity for " + intent.getAction());
            return false;
        }
    }
}
