package evlaria.content.floating_inventory;

import androidx.annotation.NonNull;

/** Floating inventory changes the server pushes: the driver's items are fetched again. */
public class FloatingInventoryRemoteEventHandler {
    @NonNull
    private final FloatingInventoryData floatingInventoryData;

    public FloatingInventoryRemoteEventHandler(@NonNull FloatingInventoryData floatingInventoryData) {
        this.floatingInventoryData = floatingInventoryData;
    }

    public void onFloatingInventoryChanged() {
        floatingInventoryData.refreshItemsFromRemote();
    }
}
