package com.galvoria.client.ui.adapters.inventory;

import androidx.annotation.NonNull;

import evlaria.models.InventoryItem;

/**
 * One row of a list of inventories that may come from several tasks.
 */
public class InventoriesAdapterItem {
    @NonNull
    private final InventoryItem inventory;

    public InventoriesAdapterItem(@NonNull InventoryItem inventory) {
        this.inventory = inventory;
    }

    @NonNull
    public InventoryItem getInventory() {
        return inventory;
    }
}
