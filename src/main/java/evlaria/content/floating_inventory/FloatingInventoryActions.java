package evlaria.content.floating_inventory;

import androidx.annotation.NonNull;

import evlaria.content.ResultCallback;
import evlaria.driver.model.result.FloatingInventoryScanResult;

/** What the driver does with floating inventory: look a scanned serial up. */
public interface FloatingInventoryActions {
    void scan(@NonNull String serial, @NonNull ResultCallback<FloatingInventoryScanResult> callback);
}
