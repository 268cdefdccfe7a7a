package evlaria.content.floating_inventory;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import evlaria.content.ResultCallback;
import evlaria.driver.model.result.FloatingInventoryScanResult;
import evlaria.driver.model.result.TakeOwnershipResult;

/** What the driver does with floating inventory: look a scanned serial up, and take a scanned item. */
public interface FloatingInventoryActions {
    void scan(@NonNull String serial, @NonNull ResultCallback<FloatingInventoryScanResult> callback);

    @NonNull
    LiveData<TakeOwnershipResult> takeOwnership(@NonNull String serial);
}
