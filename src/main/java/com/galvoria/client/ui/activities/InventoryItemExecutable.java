/*
 * Deferred per-item inventory action. In both kinds quantity editing for the item is locked first.
 * Then kind 0 has the inventory editor reject all of the item's quantity, while any other kind
 * asks the actions provider for the item's remaining mandatory actions.
 * EnableQuantityEditingExecutable is the counterpart that sets editing back to true.
 */
package com.galvoria.client.ui.activities;

import com.galvoria.client.ui.interfaces.OnShiftExecutable;

import evlaria.models.InventoryItem;

public final class InventoryItemExecutable implements OnShiftExecutable {
    public final int kind;
    public final UpdateInventoryActivity activity;
    public final InventoryItem item;

    public InventoryItemExecutable(UpdateInventoryActivity activity, InventoryItem item, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void execute() {
        switch (kind) {
            case 0:
                // Editing is locked before the editor is called, in both branches.
                activity.setQuantityEditingEnabled(item.getId(), false);
                activity.inventoryEditor.onRejectAllQuantityClicked(item);
                return;
            default:
                activity.setQuantityEditingEnabled(item.getId(), false);
                // Here MultiStepResultCallback receives the item itself, not the message string used
                // when editing is done.
                activity.getInventoryItemActionsProvider().getRemainingMandatoryInventoryActions(item, new MultiStepResultCallback(activity, item));
                return;
        }
    }
}
