/*
 * Deferred action on the inventory update screen. Kind 0 shows progress and requests the open
 * tasks. Any other kind shows an inventory error dialog for the list-update message, whose button
 * listener is an InventoryDoneClickListener bound to the activity.
 */
package com.galvoria.client.ui.activities;

import com.galvoria.client.R;
import com.galvoria.client.ui.interfaces.OnShiftExecutable;

public final class InventoryListUpdateExecutable implements OnShiftExecutable {
    public final int kind;
    public final UpdateInventoryActivity activity;

    public InventoryListUpdateExecutable(UpdateInventoryActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void execute() {
        switch (kind) {
            case 0:
                activity.showProgress(true);
                activity.getApp().getSDKClientInstance().getTaskFetcher().getOpenTasks();
                return;
            default:
                activity.showInventoryErrorDialog(R.string.inventory_list_update, new InventoryDoneClickListener(activity));
                return;
        }
    }
}
