package evlaria.controllers;

import androidx.annotation.NonNull;

import evlaria.content.ResultCallback;
import evlaria.models.InventoryItem;
import evlaria.models.configuration.TaskActionItem;

import java.util.List;

/** The actions an inventory item asks the driver for. */
public interface InventoryItemActionsProvider {
    /** The item's mandatory actions not done yet, to the callback on the main thread. */
    void getRemainingMandatoryInventoryActions(@NonNull InventoryItem inventoryItem,
                                               @NonNull ResultCallback<List<TaskActionItem>> callback);
}
