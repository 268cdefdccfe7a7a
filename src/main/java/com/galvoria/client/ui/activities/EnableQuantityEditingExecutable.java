/*
 * Deferred action that turns quantity editing back on for one inventory item, identified by
 * itemId, in the inventory update screen.
 */
package com.galvoria.client.ui.activities;

import com.galvoria.client.ui.interfaces.OnShiftExecutable;

public final class EnableQuantityEditingExecutable implements OnShiftExecutable {
    public final UpdateInventoryActivity activity;
    /**
     * Id passed straight to setQuantityEditingEnabled; it is not checked here.
     */
    public final long itemId;

    public EnableQuantityEditingExecutable(UpdateInventoryActivity activity, long itemId) {
        this.activity = activity;
        this.itemId = itemId;
    }

    @Override
    public final void execute() {
        activity.setQuantityEditingEnabled(itemId, true);
    }
}
