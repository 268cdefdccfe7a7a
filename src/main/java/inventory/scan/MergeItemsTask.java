/*
 * A Runnable that widens a multiple-items scan result. It looks up every repository item sharing
 * the serial of the first found item, then delivers the union of both lists to the callback.
 */
package inventory.scan;

import evlaria.content.ResultCallback;
import evlaria.content.floating_inventory.FloatingInventoryActionExecutor;
import evlaria.driver.model.result.FloatingInventoryScanResult;

import kotlin.collections.CollectionsKt;

public final class MergeItemsTask implements Runnable {
    public final FloatingInventoryActionExecutor executor;
    public final ResultCallback callback;
    public final FloatingInventoryScanResult result;
    /**
     * The result must be a MultipleItemsFound with at least one item, or the cast or first()
     * throws. union keeps the first list's order and drops duplicates, so items already found are
     * not repeated. The repository lookup runs on whichever thread executes run.
     */
    @Override
    public final void run() {
        // Adds all items sharing the serial of the first found item to the found items.
        this.callback.onResult(new FloatingInventoryScanResult.MultipleItemsFound(CollectionsKt.union(((FloatingInventoryScanResult.MultipleItemsFound)this.result).getItems(), this.executor.inventoryRepository.getItemsBySerial(CollectionsKt.first(((FloatingInventoryScanResult.MultipleItemsFound)this.result).getItems()).getSerial()))));
    }

    public MergeItemsTask(final FloatingInventoryActionExecutor executor, final ResultCallback callback, final FloatingInventoryScanResult result) {
        this.executor = executor;
        this.callback = callback;
        this.result = result;
    }
}
