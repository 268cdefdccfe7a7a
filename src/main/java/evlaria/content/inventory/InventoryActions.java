package evlaria.content.inventory;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import evlaria.content.ResultCallback;
import evlaria.models.InventoryBuilder;
import evlaria.models.InventoryItem;

import org.json.JSONObject;

/** What the driver does with a task's inventory. */
public interface InventoryActions {
    /**
     * Sets how many of the item the driver took (or handed over) and how many were rejected. The
     * updated item goes to the callback, or null when the server did not take it (it is sent again
     * when the task's inventory is next refreshed).
     */
    void updateQuantity(long taskId, long wayPointId, long taskInventoryId, int quantity, int rejectedQuantity,
                        @NonNull ResultCallback<InventoryItem> callback);

    /** Adds the item the driver filled in to its task's waypoint. */
    @NonNull
    LiveData<CreateInventoryResult> createInventory(@NonNull InventoryBuilder inventory);

    /** Sets the values the driver edited on the existing item. */
    @NonNull
    LiveData<UpdateInventoryResult> updateInventory(@NonNull InventoryBuilder inventory);

    /** The actions configuration of inventory items (its "actions"), or null, to the callback. */
    void getInventoryActionsConfiguration(long actionsConfigurationId, @NonNull ResultCallback<JSONObject> callback);
}
