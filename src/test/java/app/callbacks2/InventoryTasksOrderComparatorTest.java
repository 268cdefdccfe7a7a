package app.callbacks2;

import static org.junit.Assert.assertEquals;

import com.galvoria.client.ui.adapters.inventory.InventoriesAdapterItem;

import evlaria.models.InventoryItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Inventory rows of several tasks follow the tasks' order; rows of tasks out of the order come last. */
@RunWith(RobolectricTestRunner.class)
public class InventoryTasksOrderComparatorTest {
    @Test
    @SuppressWarnings("unchecked")
    public void rowsFollowTheTasksOrder() throws Exception {
        List<InventoriesAdapterItem> rows = new ArrayList<>();
        for (long taskId : new long[]{9, 7, 5, 7}) {
            rows.add(new InventoriesAdapterItem(new InventoryItem(new JSONObject("{\"id\":" + rows.size() + ",\"task_id\":" + taskId + "}"))));
        }
        Map<Long, Integer> order = new HashMap<>();
        order.put(5L, 0);
        order.put(7L, 1);
        List<InventoriesAdapterItem> byAdapter = new ArrayList<>(rows);
        byAdapter.sort(new InventoryAdapterItemComparator(order));
        rows.sort(new InventoryTasksOrderComparator(order));
        assertEquals(byAdapter, rows);
        List<Long> ids = new ArrayList<>();
        for (InventoriesAdapterItem row : rows) {
            ids.add(row.getInventory().getId());
        }
        assertEquals(Arrays.asList(2L, 1L, 3L, 0L), ids);
    }
}
