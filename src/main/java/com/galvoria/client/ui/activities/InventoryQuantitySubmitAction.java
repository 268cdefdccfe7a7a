/*
 * A deferred step that hands an edited quantity for one inventory item to the activity's inventory
 * editor. The item and quantity are captured at construction, so the submission can run later when
 * execute is called.
 */
package com.galvoria.client.ui.activities;

import com.galvoria.client.ui.interfaces.OnShiftExecutable;

import evlaria.models.InventoryItem;

public final class InventoryQuantitySubmitAction implements OnShiftExecutable {

    public final UpdateInventoryActivity activity;

    public final InventoryItem item;

    public final int quantity;

    public InventoryQuantitySubmitAction(UpdateInventoryActivity activity, InventoryItem item, int quantity) {
        this.activity = activity;
        this.item = item;
        this.quantity = quantity;
    }

    @Override
    public void execute() {
        activity.inventoryEditor.onInventoryItemQuantityEditingSubmitted(item, quantity);
    }
}
