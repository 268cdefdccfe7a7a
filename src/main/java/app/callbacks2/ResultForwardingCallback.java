/*
 * Adapts one result callback to two screens. The constructor fixes the kind and fills owner,
 * subject and argument with that kind's objects, and onResult casts them back by kind. For a task
 * start it reacts on the task overlay screen and always passes the result on; for an inventory
 * unload it reports the success or failure of the confirmed scan.
 */
package app.callbacks2;

import android.content.Intent;

import com.galvoria.client.controllers.actions.task.start.AppTaskStartResult;
import com.galvoria.client.logging.ActionMonitor;
import com.galvoria.client.ui.activities.TaskOverlayActivity;
import com.galvoria.client.ui.activities.UnloadInventoryConfirmCallback;

import evlaria.content.ResultCallback;
import evlaria.logging.BringgLog;
import evlaria.models.Inventory;
import evlaria.models.scan.ScanData;
import evlaria.models.tasks.Task;

/**
 * Result callback with two owners; the constructor picks the kind. Kind 0 shows why a task start
 * failed on the starting screen and hands the result on; kind 1 ends an unload confirmed on the
 * scan screen.
 */
public final class ResultForwardingCallback implements ResultCallback {
    /**
     * Set only by the constructors, to 0 or 1; it decides how the three untyped fields are cast in
     * onResult.
     */
    public final int kind;
    public final Object owner;
    public final Object subject;
    public final Object argument;

    public ResultForwardingCallback(TaskOverlayActivity activity, Task task, ResultCallback callback) {
        this.kind = 0;
        this.owner = activity;
        this.subject = task;
        this.argument = callback;
    }

    public ResultForwardingCallback(UnloadInventoryConfirmCallback confirmCallback, ScanData scanData, Inventory inventory) {
        this.kind = 1;
        this.owner = confirmCallback;
        this.subject = scanData;
        this.argument = inventory;
    }

    @Override
    public void onResult(Object result) {
        switch (kind) {
            case 0: {
                TaskOverlayActivity activity = (TaskOverlayActivity) owner;
                Task task = (Task) subject;
                AppTaskStartResult startResult = (AppTaskStartResult) result;
                // A failed start is shown only while the screen is still alive, so a finishing
                // activity gets no dialog; Success needs nothing here.
                if (!(startResult instanceof AppTaskStartResult.Success) && !activity.isActivityFinishing()) {
                    activity.handleTaskStartResult(task, startResult);
                }
                ((ResultCallback) argument).onResult(startResult);
                return;
            }
            default: {
                UnloadInventoryConfirmCallback confirmCallback = (UnloadInventoryConfirmCallback) owner;
                ScanData scanData = (ScanData) subject;
                Inventory inventory = (Inventory) argument;
                // Only a Boolean true counts as success; false, null or any other value takes the
                // error branch and is logged with the result.
                if (Boolean.TRUE.equals(result)) {
                    BringgLog.info("ScanActivity", "unloaded item=" + inventory.getId());
                    confirmCallback.activity.getApp().sendLocalAppBroadcast(new Intent("inventory added"));
                    confirmCallback.activity.showScanSuccessDialogIfNeeded(scanData.getScanString(), inventory);
                } else {
                    ActionMonitor.getInstance().onError("ScanActivity", "error unloading item=" + inventory.getId() + " result=" + result);
                }
            }
        }
    }
}
