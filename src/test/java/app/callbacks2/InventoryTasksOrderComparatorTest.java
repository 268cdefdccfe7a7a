/*
 * Checks that InventoryTasksOrderComparator sorts inventory rows in the same order as
 * InventoryAdapterItemComparator given the same task order map.
 */
package app.callbacks2;

import static org.junit.Assert.assertEquals;

import com.galvoria.client.ui.adapters.inventory.*;

import evlaria.models.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class InventoryTasksOrderComparatorTest {
    @Test
    @SuppressWarnings("unchecked")
    public void rowsFollowTheTasksOrder() throws Exception {
        List<InventoriesAdapterItem> rows = new ArrayList<>();
        // Row ids are 0 to 3 by position, with task ids 9, 7, 5 and 7, and task 9 has no entry in
        // the order map.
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
        // Task 5 (order 0) puts row 2 first. Task 7 (order 1) keeps rows 1 and 3 in input order
        // because List.sort is stable. Unmapped task 9 (row 0) comes last.
        assertEquals(Arrays.asList(2L, 1L, 3L, 0L), ids);
    }
}
