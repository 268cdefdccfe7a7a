package evlaria.providers;

import androidx.annotation.NonNull;

import evlaria.content.inventory.InventoryActions;

/** Hands out the inventory actions. */
public interface InventoryActionsProvider {
    @NonNull
    InventoryActions getInventoryActions();
}
