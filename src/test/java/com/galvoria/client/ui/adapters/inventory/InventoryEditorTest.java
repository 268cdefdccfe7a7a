/*
 * Exercises InventoryEditor through a proxy InventoryActions that logs each call in sent and
 * answers through the callback in its sixth argument, with an updated item when serverTakes is set
 * and with null otherwise. The test edits three of four items, has the first send refused and
 * checks that the edits are kept, then edits again and sends with the server accepting.
 */
package com.galvoria.client.ui.adapters.inventory;

import static org.junit.Assert.*;

import android.app.*;

import evlaria.connection.http.api.ApiFixture;
import evlaria.content.*;
import evlaria.content.inventory.*;
import evlaria.models.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class InventoryEditorTest {
    /**
     * Each sent call is logged as "id:x/y" from the call's third, fourth and fifth arguments.
     */
    final List<String> sent = new ArrayList<>();
    /**
     * Switches the proxy between answering with an item and answering with null.
     */
    boolean serverTakes = true;

    /**
     * Builds an item on task 1, waypoint 10, whose original and current quantities are equal.
     */
    InventoryItem item(long id, int quantity) throws Exception {
        return new InventoryItem(new JSONObject("{\"id\":" + id + ",\"task_id\":1,\"way_point_id\":10,\"original_quantity\":"
                + quantity + ",\"quantity\":" + quantity + "}"));
    }

    @Test
    public void editsAreSentWhenDoneAndRefusedOnesKept() throws Exception {
        // The proxy answers synchronously from inside the call, so the editor's callback runs
        // before the call returns.
        InventoryActions actions = ApiFixture.proxy(InventoryActions.class, (p, m, a) -> {
                    sent.add(a[2] + ":" + a[3] + "/" + a[4]);
                    ((ResultCallback) a[5]).onResult(serverTakes ? item((Long) a[2], 5) : null);
                    return null;
                });
        List<InventoryItem> items = Arrays.asList(item(1, 5), item(2, 5), item(3, 5), item(4, 5));
        int[] changes = {0};
        InventoryEditor editor = new InventoryEditor(actions, items, () -> changes[0]++);
        editor.onAcceptAllQuantityClicked(items.get(0));
        editor.onRejectAllQuantityClicked(items.get(1));
        editor.onInventoryItemQuantityEditingSubmitted(items.get(2), 9);
        // Each of the three edits notifies the change listener once.
        assertEquals(3, changes[0]);
        assertEquals(Integer.valueOf(5), editor.getEditedQuantity(3));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<InventoryEditingResult> results = new ArrayList<>();
        // During the first send every answer is null, so every item is refused.
        serverTakes = false;
        editor.onDoneEditing(activity, results::add);
        ShadowLooper.idleMainLooper();
        // One call goes out per edited item, in item order; the 9 submitted for item 3 goes out as
        // 5, the item's quantity, and item 4, which was never edited, sends nothing.
        assertEquals(Arrays.asList("1:5/0", "2:0/5", "3:5/0"), sent);
        // A refused send reports RESULT_NOT_SENT and keeps the edits, so the next send retries
        // them.
        assertEquals(InventoryEditingResult.RESULT_NOT_SENT, results.get(0).getResultCode());
        assertTrue(editor.hasChanges());

        // Re-editing item 3 down to 2 replaces its earlier value before the second send.
        editor.onInventoryItemQuantityEditingSubmitted(items.get(2), 2);
        serverTakes = true;
        editor.onDoneEditing(activity, results::add);
        ShadowLooper.idleMainLooper();
        assertTrue(results.get(1).success());
        // Item 3 alone is partly accepted, 2 of 5, so it forms the partial package, while item 4,
        // never touched, is listed as unapproved.
        assertEquals(Collections.singletonMap(3L, 2), results.get(1).getPartialPackage());
        assertEquals(Collections.singletonList(items.get(3)), results.get(1).getUnApprovedInventory());
        // The accepted send clears the pending edits.
        assertFalse(editor.hasChanges());
    }
}
