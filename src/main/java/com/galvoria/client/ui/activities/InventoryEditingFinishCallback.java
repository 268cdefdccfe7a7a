/*
 * Leaves the inventory update screen once editing finishes. When the result succeeded or was not
 * sent, it calls the activity's default back handling; any other result code keeps the screen
 * open.
 */
package com.galvoria.client.ui.activities;

import com.galvoria.client.ui.adapters.inventory.InventoryEditingResult;

import evlaria.content.ResultCallback;

public final class InventoryEditingFinishCallback implements ResultCallback {

    public final UpdateInventoryActivity activity;

    public InventoryEditingFinishCallback(UpdateInventoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object resultObject) {
        InventoryEditingResult result = (InventoryEditingResult) resultObject;
        if (result.success() || InventoryEditingResult.RESULT_NOT_SENT == result.getResultCode()) {
            activity.doSuperOnBackPressed();
        }
    }
}
