package com.galvoria.client.ui.activities;

import com.galvoria.client.ui.interfaces.OnShiftExecutable;

/**
 * Turns quantity editing back on for the given id, the counterpart of the false calls in
 * InventoryItemExecutable.
 */
public final class EnableQuantityEditingExecutable implements OnShiftExecutable {
    public final UpdateInventoryActivity activity;
    public final long taskId;

    public EnableQuantityEditingExecutable(UpdateInventoryActivity aUpdateInventoryActivity, long aTaskId) {
        this.activity = aUpdateInventoryActivity;
        this.taskId = aTaskId;
    }

    @Override
    public final void execute() {
        activity.setQuantityEditingEnabled(taskId, true);
    }
}
