/*
 * Sorts inventory adapter items by the order of their tasks, handing both items and the order map
 * to the inventory sorter. Each argument is cast, so the comparator must only see inventory
 * adapter items.
 */
package app.callbacks2;

import com.galvoria.client.controllers.InventorySorter;
import com.galvoria.client.ui.adapters.inventory.InventoriesAdapterItem;

import java.util.Comparator;
import java.util.Map;

/**
 * Compares inventory items by the order of their tasks.
 */
public final class InventoryTasksOrderComparator implements Comparator {
    public final Map orderMap;

    public InventoryTasksOrderComparator(Map orderMap) {
        this.orderMap = orderMap;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return InventorySorter.compareByTasksOrder((InventoriesAdapterItem) o1, (InventoriesAdapterItem) o2, orderMap);
    }
}
