package com.galvoria.client.ui.activities;

import com.galvoria.client.R;
import com.galvoria.client.ui.interfaces.OnShiftExecutable;

/**
 * Kind 0 reloads open tasks with progress showing. Any other value shows the inventory-list-update
 * error dialog.
 */
public final class InventoryListUpdateExecutable implements OnShiftExecutable {
    public final int kind;
    public final UpdateInventoryActivity activity;

    public InventoryListUpdateExecutable(UpdateInventoryActivity updateInventoryActivity, int i) {
        this.kind = i;
        this.activity = updateInventoryActivity;
    }

    @Override
    public final void execute() {
        int i = this.kind;
        switch (i) {
            case 0:
                UpdateInventoryActivity updateInventoryActivity2 = this.activity;
                int i2 = UpdateInventoryActivity.MIN_INVENTORY_LIST_SIZE_ON_CLUSTER_MODE;
                updateInventoryActivity2.showProgress(true);
                updateInventoryActivity2.getApp().getSDKClientInstance().getTaskFetcher().getOpenTasks();
                return;
            default:
                UpdateInventoryActivity updateInventoryActivity3 = this.activity;
                int i3 = UpdateInventoryActivity.MIN_INVENTORY_LIST_SIZE_ON_CLUSTER_MODE;
                // The dialog's button uses kind 0 of InventoryDoneClickListener, which finishes
                // inventory editing.
                updateInventoryActivity3.showInventoryErrorDialog(R.string.inventory_list_update, new InventoryDoneClickListener(updateInventoryActivity3));
                return;
        }
    }
}
