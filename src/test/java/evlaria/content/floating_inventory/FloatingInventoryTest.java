/*
 * Loads three server-side floating inventory items into the database and checks lookup by serial.
 * Scans through the action executor must then yield one result type per case: several matches, one
 * match or no match.
 */
package evlaria.content.floating_inventory;

import static org.junit.Assert.*;

import com.google.gson.*;

import evlaria.connection.http.api.*;
import evlaria.driver.model.result.*;
import evlaria.storage.content.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class FloatingInventoryTest {
    @Rule
    public ApiFixture fx = new ApiFixture();

    @Test
    public void refreshedItemsAreStoredAndScansFindThem() {
        item(1, "S1");
        item(2, "S2");
        // Items 2 and 3 share serial S2, so a scan of S2 must report multiple items.
        item(3, "S2");
        SdkDbStorage db = fx.db();
        FloatingInventoryData data = new FloatingInventoryData(() -> true, fx.api, db, fx.executors);
        // Refreshing from the server must store all three items.
        data.refreshItemsFromRemote();
        assertEquals(3, db.getFloatingInventoryJson().size());
        assertEquals(2, data.getItemsBySerial("S2").size());

        List<FloatingInventoryScanResult> results = new ArrayList<>();
        FloatingInventoryActionExecutor executor = new FloatingInventoryActionExecutor(() -> true, fx.api, data, null, fx.executors);
        // Results arrive in scan order: S2 gives MultipleItemsFound with two items, S1 gives
        // ItemFound for item 1, and S9 gives NotFound.
        executor.scan("S2", results::add);
        executor.scan("S1", results::add);
        executor.scan("S9", results::add);
        assertEquals(2, ((FloatingInventoryScanResult.MultipleItemsFound) results.get(0)).getItems().size());
        assertEquals(1, ((FloatingInventoryScanResult.ItemFound) results.get(1)).item.getId());
        assertTrue(results.get(2) instanceof FloatingInventoryScanResult.NotFound);
    }

    /**
     * Adds an item with an id and serial to the fake server's floating inventory list.
     */
    private void item(long id, String serial) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("serial", serial);
        fx.server.floatingInventory.add(item);
    }
}
