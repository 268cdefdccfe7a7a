/*
 * One callback class serves eight unrelated result flows, chosen by the constructor that built it.
 * kind records the flow, target holds the object acted on, and argument holds the extra value that
 * flow needs. onResult casts target, argument and the incoming result back to the types that
 * constructor took, so each constructor pairs with one switch case. The flows cover scan results,
 * task starts from two screens, inventory selection and editing, and passing a customer phone
 * number on to the main thread.
 */
package com.galvoria.client.ui.activities;

import android.content.Intent;

import com.galvoria.client.controllers.actions.task.start.AppTaskStartResult;
import com.galvoria.client.logging.ActionMonitor;
import com.galvoria.client.ui.adapters.inventory.InventoryEditingResult;

import dispatch.PhoneResultRunnable;
import evlaria.content.ResultCallback;
import evlaria.controllers.scan.WaypointScanResult;
import evlaria.driver.model.result.InventoryScanResult;
import evlaria.logging.BringgLog;
import evlaria.models.Inventory;
import evlaria.models.InventoryItem;
import evlaria.models.scan.ScanData;
import evlaria.models.tasks.Task;
import evlaria.providers.CustomerPhoneProvider;

import java.util.Collection;

public final class MultiStepResultCallback implements ResultCallback {

    /**
     * Values 0 to 7 follow the constructors in declaration order. The switch handles 0 to 6
     * explicitly and treats any other value, which here can only be 7, as the phone case.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    public MultiStepResultCallback(ScanActivity target, ScanData argument) {
        kind = 0;
        this.target = target;
        this.argument = argument;
    }

    public MultiStepResultCallback(ScanActivity target, String argument) {
        kind = 1;
        this.target = target;
        this.argument = argument;
    }

    public MultiStepResultCallback(TaskListActivity target, Task argument) {
        kind = 2;
        this.target = target;
        this.argument = argument;
    }

    public MultiStepResultCallback(TaskOverlayActivity target, Task argument) {
        kind = 3;
        this.target = target;
        this.argument = argument;
    }

    public MultiStepResultCallback(UpdateInventoryActivity target, Inventory argument) {
        kind = 4;
        this.target = target;
        this.argument = argument;
    }

    public MultiStepResultCallback(UpdateInventoryActivity target, String argument) {
        kind = 5;
        this.target = target;
        this.argument = argument;
    }

    public MultiStepResultCallback(UpdateInventoryActivity target, InventoryItem argument) {
        kind = 6;
        this.target = target;
        this.argument = argument;
    }

    public MultiStepResultCallback(CustomerPhoneProvider target, ResultCallback argument) {
        kind = 7;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void onResult(Object object) {
        switch (kind) {
            case 0: {
                ScanActivity activity = (ScanActivity) target;
                ScanData scanData = (ScanData) argument;
                WaypointScanResult result = (WaypointScanResult) object;
                // Only a successful waypoint scan marks the activity's scan as succeeded, records
                // the action and shows the success dialog. Any other result is ignored without
                // feedback.
                if (result instanceof WaypointScanResult.Success) {
                    activity.scanSucceeded = true;
                    ActionMonitor.getInstance()
                            .onAction(ActionMonitor.UserAction.scan_success,
                                    "general scan result - scanData=" + scanData + ", result=" + result);
                    activity.showScanSuccessDialog(scanData.getScanString(), null);
                }
                break;
            }
            case 1: {
                ScanActivity activity = (ScanActivity) target;
                String scanString = (String) argument;
                InventoryScanResult result = (InventoryScanResult) object;
                if (result instanceof InventoryScanResult.Success) {
                    Inventory inventory = ((InventoryScanResult.Success) result).getInventory();
                    // A successful inventory scan sends a local "inventory added" broadcast before
                    // the success dialog is possibly shown.
                    activity.getApp().sendLocalAppBroadcast(new Intent("inventory added"));
                    activity.showScanSuccessDialogIfNeeded(scanString, inventory);
                }
                break;
            }
            case 2: {
                TaskListActivity activity = (TaskListActivity) target;
                Task task = (Task) argument;
                AppTaskStartResult result = (AppTaskStartResult) object;
                if (result instanceof AppTaskStartResult.Success) {
                    activity.onTaskStarted(task);
                }
                break;
            }
            case 3: {
                TaskOverlayActivity activity = (TaskOverlayActivity) target;
                Task task = (Task) argument;
                AppTaskStartResult result = (AppTaskStartResult) object;
                // Unlike the task-list flow, a failed start here is reported as an error that
                // names the task id.
                if (result instanceof AppTaskStartResult.Success) {
                    activity.onTaskStarted(task);
                } else {
                    ActionMonitor.getInstance()
                            .onError("task_start_priority_dialog",
                                    "task could not be started after positive button click on priority dialog, taskId="
                                            + task.getId());
                }
                break;
            }
            case 4: {
                UpdateInventoryActivity activity = (UpdateInventoryActivity) target;
                Inventory inventory = (Inventory) argument;
                Collection collection = (Collection) object;
                // An empty result clears the item selection only if this inventory is still the
                // selected one, so a late result for a different inventory leaves the current
                // selection alone.
                if (collection.isEmpty() && activity.isSelectedInventory(inventory.getId())) {
                    activity.clearInventoryItemSelection();
                }
                break;
            }
            case 5: {
                UpdateInventoryActivity activity = (UpdateInventoryActivity) target;
                String message = (String) argument;
                InventoryEditingResult result = (InventoryEditingResult) object;
                // The message is logged with the result appended. A not-sent result is retried
                // with the same message through doWhenOnShift.
                BringgLog.info("UpdateInventoryActivity", message + result);
                if (InventoryEditingResult.RESULT_NOT_SENT == result.getResultCode()) {
                    activity.doWhenOnShift(new MultiActionExecutable(activity, message));
                }
                break;
            }
            case 6: {
                UpdateInventoryActivity activity = (UpdateInventoryActivity) target;
                InventoryItem item = (InventoryItem) argument;
                Collection collection = (Collection) object;
                // With no outstanding actions, all quantities of the item are accepted. Otherwise
                // the mandatory-actions dialog opens for the item's task, waypoint and item ids.
                if (collection.isEmpty()) {
                    activity.inventoryEditor.onAcceptAllQuantityClicked(item);
                } else {
                    activity.showMandatoryActionsDialog(item.getTaskId(), item.getWayPointId(), item.getId(),
                            collection, null);
                }
                break;
            }
            default: {
                CustomerPhoneProvider provider = (CustomerPhoneProvider) target;
                ResultCallback callback = (ResultCallback) argument;
                // The result is cast to the phone string and forwarded unchanged to the stored
                // callback.
                String phone = (String) object;
                // deliver the result on the main thread
                provider.executors.mainThread().execute(new PhoneResultRunnable(provider, callback, phone, 1));
                break;
            }
        }
    }
}
