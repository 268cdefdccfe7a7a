/*
 * Handles the user's answer to a confirm dialog about unloading an inventory item in ScanActivity.
 * Approval asks the SDK's scan supervisor to unload the item by id with the scan data. Rejection
 * only records an action with ActionMonitor. Both paths reset the activity's
 * interactiveDialogShown flag.
 */
package com.galvoria.client.ui.activities;

import com.galvoria.client.logging.ActionMonitor;
import com.galvoria.client.util.ui.dialogs.DialogUtil;

import app.callbacks2.ResultForwardingCallback;
import evlaria.models.Inventory;
import evlaria.models.scan.ScanData;

public class UnloadInventoryConfirmCallback implements DialogUtil.IUserInteractionCallback {
    public final ScanActivity activity;
    public final Inventory inventory;
    public final ScanData scanData;

    public UnloadInventoryConfirmCallback(ScanActivity activity, Inventory inventory, ScanData scanData) {
        this.activity = activity;
        this.inventory = inventory;
        this.scanData = scanData;
    }

    @Override
    public void onApproved() {
        // The result goes to a ResultForwardingCallback built from this callback, the scan data
        // and the inventory.
        activity.getApp().getSDKClientInstance().getScanSupervisor().unloadInventory(inventory.getId(), scanData, new ResultForwardingCallback(this, scanData, inventory));
        // The flag is cleared right after the unload is requested, not when its result arrives.
        activity.interactiveDialogShown = false;
    }

    @Override
    public void onRejected() {
        ActionMonitor.getInstance().onAction("ScanActivity", "error unloading item=" + inventory);
        activity.interactiveDialogShown = false;
    }
}
