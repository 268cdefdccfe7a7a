package com.galvoria.client.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.galvoria.client.logging.ActionMonitor;
import com.galvoria.client.ui.actions.TakeNoteActivity;
import com.galvoria.client.ui.actions.TakeSignatureActivity;
import com.galvoria.client.ui.activities.CollectCashActivity;
import com.galvoria.client.ui.activities.ScanActivity;
import com.galvoria.client.ui.inventory.returns.ReturnItemsActivity;

import evlaria.actions.ActionData;
import evlaria.models.configuration.TaskAction;

/**
 * Opens the screen that does one waypoint action; the action's result comes back to the activity's
 * onActivityResult under {@link #REQUEST_CODE_WAY_POINT_ACTION}.
 */
public final class WayPointActionHandler {
    public static final String TAG = "WayPointActionHandler";
    public static final int REQUEST_CODE_WAY_POINT_ACTION = 4;
    public static final String EXTRA_TASK_ID = "task_id";
    public static final String EXTRA_WAY_POINT_ID = "way_point_id";
    public static final String EXTRA_ACTION_ID = "action_id";
    public static final String EXTRA_ACTION_ITEM = "action_item";

    private WayPointActionHandler() {
    }

    /**
     * Photo actions go to the camera, notes, signatures, scans and cash to their screens and rejecting inventory to the
     * return-items screen; the other actions have no screen of their own here.
     */
    public static boolean startActionActivityForResult(@NonNull Activity activity, @NonNull ActionData actionData) {
        if (actionData.getActionItem().getTaskAction() == TaskAction.TAKE_PICTURE) {
            return startCameraActivityForResult(activity, actionData);
        }
        if (actionData.getActionItem().getTaskAction() == TaskAction.REJECT_INVENTORY) {
            return start(activity, withAction(new Intent(activity, ReturnItemsActivity.class), actionData));
        }
        if (actionData.getActionItem().getTaskAction() == TaskAction.TAKE_NOTE) {
            return start(activity, withAction(new Intent(activity, TakeNoteActivity.class), actionData));
        }
        if (actionData.getActionItem().getTaskAction() == TaskAction.TAKE_SIGNATURE) {
            return start(activity, withAction(new Intent(activity, TakeSignatureActivity.class), actionData));
        }
        if (actionData.getActionItem().getTaskAction() == TaskAction.TAKE_SCAN) {
            return start(activity, withAction(new Intent(activity, ScanActivity.class), actionData));
        }
        if (actionData.getActionItem().getTaskAction() == TaskAction.TAKE_CASH) {
            return start(activity, withAction(new Intent(activity, CollectCashActivity.class), actionData));
        }
        ActionMonitor.getInstance().onError(TAG, "no screen for action=" + actionData.getActionItem().getTaskAction());
        return false;
    }

    public static boolean startCameraActivityForResult(@NonNull Activity activity, @NonNull ActionData actionData) {
        return start(activity, withAction(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), actionData));
    }

    public static boolean startGalleryActivityForResult(@NonNull Activity activity, @NonNull ActionData actionData) {
        return start(activity, withAction(new Intent(Intent.ACTION_PICK).setType("image/*"), actionData));
    }

    @NonNull
    private static Intent withAction(@NonNull Intent intent, @NonNull ActionData actionData) {
        return intent.putExtra(EXTRA_TASK_ID, actionData.getTaskId())
                .putExtra(EXTRA_WAY_POINT_ID, actionData.getWayPointId())
                .putExtra(EXTRA_ACTION_ID, actionData.getActionId())
                .putExtra(EXTRA_ACTION_ITEM, actionData.getActionItem());
    }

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
