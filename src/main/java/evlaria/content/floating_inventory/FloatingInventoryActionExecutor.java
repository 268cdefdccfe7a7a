/*
 * scan runs entirely on the network executor. It asks the server for items with the serial, parses
 * each object entry into a FloatingInventoryItem, picks a result by count and hands it to the main
 * thread wrapped in a task. Zero server items fall back to the driver's own items from
 * FloatingInventoryData, ranked by count the same way. One server item is a direct match. Several
 * go to MergeItemsTask together with this executor.
 */
package evlaria.content.floating_inventory;

import androidx.annotation.NonNull;

import evlaria.connection.http.api.ApiManager;
import evlaria.content.ResultCallback;
import evlaria.content.polling.SdkTaskFetcher;
import evlaria.driver.model.result.FloatingInventoryScanResult;
import evlaria.providers.ShiftStateProvider;
import evlaria.util.Executors;

import inventory.scan.DeliverResultTask;
import inventory.scan.MergeItemsTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Floating inventory actions: a scanned serial looked up on the server.
 */
public class FloatingInventoryActionExecutor implements FloatingInventoryActions {
    /**
     * Public final fields, so code given this executor can read its API, repository and executors.
     */
    @NonNull
    public final ApiManager api;
    @NonNull
    public final FloatingInventoryData inventoryRepository;
    @NonNull
    public final Executors executors;

    public FloatingInventoryActionExecutor(@NonNull ShiftStateProvider shiftStateProvider, @NonNull ApiManager api,
                                           @NonNull FloatingInventoryData inventoryRepository,
                                           @NonNull SdkTaskFetcher taskFetcher, @NonNull Executors executors) {
        this.api = api;
        this.inventoryRepository = inventoryRepository;
        this.executors = executors;
    }

    /**
     * Looks the serial up on the server and hands the result to the callback on the main thread.
     * Several matches are joined with the driver's own items of that serial.
     */
    @Override
    public void scan(@NonNull String serial, @NonNull ResultCallback<FloatingInventoryScanResult> callback) {
        executors.network().execute(() -> {
            // A null reply counts as empty and non-object entries are skipped, so either case ends
            // in the local fallback.
            JSONArray remote = api.getFloatingInventory(serial);
            List<FloatingInventoryItem> found = new ArrayList<>();
            for (int i = 0; remote != null && i < remote.length(); i++) {
                JSONObject item = remote.optJSONObject(i);
                if (item != null) {
                    found.add(new FloatingInventoryItem(item));
                }
            }
            if (found.isEmpty()) {
                // Read on the network thread. 0 own items gives NotFound with the serial, 1 gives
                // ItemFound, and 2 or more give MultipleItemsFound.
                List<FloatingInventoryItem> own = inventoryRepository.getItemsBySerial(serial);
                FloatingInventoryScanResult result = own.isEmpty() ? new FloatingInventoryScanResult.NotFound(serial)
                        : own.size() == 1 ? new FloatingInventoryScanResult.ItemFound(own.get(0))
                        : new FloatingInventoryScanResult.MultipleItemsFound(own);
                executors.mainThread().execute(new DeliverResultTask(callback, result));
            } else if (found.size() == 1) {
                executors.mainThread().execute(new DeliverResultTask(callback,
                        new FloatingInventoryScanResult.ItemFound(found.get(0))));
            } else {
                // This executor itself is handed to the task along with the callback and the
                // server's matches.
                executors.mainThread().execute(new MergeItemsTask(this, callback,
                        new FloatingInventoryScanResult.MultipleItemsFound(found)));
            }
        });
    }
}
