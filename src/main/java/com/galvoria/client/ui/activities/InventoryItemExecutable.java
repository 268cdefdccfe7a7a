package com.galvoria.client.ui.activities;

import com.galvoria.client.ui.interfaces.OnShiftExecutable;

import evlaria.models.InventoryItem;

import java.util.Objects;

/**
 * Kind 0 rejects the item's full quantity. Any other value fetches its remaining mandatory
 * actions. Both first turn off quantity editing for the item id.
 */
public final class InventoryItemExecutable implements OnShiftExecutable {
    public final int kind;
    public final UpdateInventoryActivity activity;
    public final InventoryItem item;

    public InventoryItemExecutable(UpdateInventoryActivity updateInventoryActivity, InventoryItem inventoryItem, int i) {
        this.kind = i;
        this.activity = updateInventoryActivity;
        this.item = inventoryItem;
    }

    @Override
    public final void execute() {
        int i = this.kind;
        switch (i) {
            case 0:
                UpdateInventoryActivity updateInventoryActivity2 = this.activity;
                InventoryItem inventoryItem2 = this.item;
                int i2 = UpdateInventoryActivity.MIN_INVENTORY_LIST_SIZE_ON_CLUSTER_MODE;
                Objects.requireNonNull(updateInventoryActivity2);
                updateInventoryActivity2.setQuantityEditingEnabled(inventoryItem2.getId(), false);
                updateInventoryActivity2.inventoryEditor.onRejectAllQuantityClicked(inventoryItem2);
                return;
            default:
                UpdateInventoryActivity updateInventoryActivity3 = this.activity;
                InventoryItem inventoryItem3 = this.item;
                int i3 = UpdateInventoryActivity.MIN_INVENTORY_LIST_SIZE_ON_CLUSTER_MODE;
                Objects.requireNonNull(updateInventoryActivity3);
                updateInventoryActivity3.setQuantityEditingEnabled(inventoryItem3.getId(), false);
                // Here InventoryEditCallback receives the item itself, not the message string used
                // when editing is done.
                updateInventoryActivity3.getInventoryItemActionsProvider().getRemainingMandatoryInventoryActions(inventoryItem3, new MultiStepResultCallback(updateInventoryActivity3, inventoryItem3));
                return;
        }
    }
}
