/*
 * Drives inventory scanning, mandatory action lookup, and inventory create and update for one task
 * held in memory. The same task also lives on the fake server. A proxy TaskProvider serves the
 * local Task to SdkInventoryMemoryStorage, the actions executor and the scans executor. Scans then
 * change the item's count both in memory and on the server, and notify the change listener. The
 * last steps create an item and update it three times, checking each result type.
 */
package evlaria.content.inventory;

import static org.junit.Assert.*;

import com.google.gson.*;

import evlaria.connection.http.api.*;
import evlaria.controllers.*;
import evlaria.controllers.scan.*;
import evlaria.driver.model.result.*;
import evlaria.models.*;
import evlaria.models.configuration.*;
import evlaria.models.scan.*;
import evlaria.models.tasks.*;
import evlaria.providers.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class InventoryTest {
    @Rule
    public ApiFixture fx = new ApiFixture();

    @Test
    public void scansCountItemsOnServerAndInMemoryAndMandatoryActionsRemain() throws Exception {
        // Item 5 on waypoint 11 expects 2 units and starts at 0 scanned. It uses action
        // configuration 9 and has question 3 marked done.
        JsonObject task = JsonParser.parseString("{\"id\":1,\"way_points\":[{\"id\":11,\"inventory\":[{\"id\":5,"
                + "\"inventory_id\":50,\"scan_string\":\"BOX5\",\"original_quantity\":2,\"quantity\":0,"
                + "\"has_actions\":true,\"actions_configuration_id\":9,\"done_question_ids\":[3]}]}]}").getAsJsonObject();
        fx.server.tasks.add(task);
        Task local = new Task(new JSONObject(task.toString()));
        // containsTask answers true only for id 1, and getWayPoint resolves its second argument on
        // the local task. Every other call returns a list holding only the local task.
        TaskProvider tasks = ApiFixture.proxy(TaskProvider.class, (p, m, a) -> m.getName().equals("containsTask") ? (Long) a[0] == 1
                        : m.getName().equals("getWayPoint") ? local.getWayPointById((Long) a[1]) : List.of(local));
        SdkInventoryMemoryStorage memory = new SdkInventoryMemoryStorage(tasks);
        InventoryActionsExecutor actions = new InventoryActionsExecutor(() -> true, memory, null, tasks, "", null,
                fx.api, fx.api, fx.api, null, null, fx.executors);
        List<Long> changed = new ArrayList<>();
        actions.registerInventoryChangedListener(changed::add);
        InventoryScansExecutor scans = new InventoryScansExecutor(null, null, tasks, memory, null, fx.api, actions,
                null, fx.executors);
        List<InventoryScanResult> results = new ArrayList<>();
        // Three scans of BOX5 and one unknown code. With two units expected, the third BOX5 scan
        // has nothing left to count.
        for (String code : new String[]{"BOX5", "BOX5", "BOX5", "NOPE"}) {
            scans.scanInventory(1, 11, new ScanData(code, false), results::add);
        }
        // Only indices 1 to 3 are checked: the second scan succeeds, the third reports
        // AlreadyScanned and NOPE reports NotFound.
        assertTrue(results.get(1) instanceof InventoryScanResult.Success);
        assertTrue(results.get(2) instanceof InventoryScanResult.AlreadyScanned);
        assertTrue(results.get(3) instanceof InventoryScanResult.NotFound);
        // The two counted scans are expected to raise the quantity to 2 in memory and in the
        // server JSON. They must also fire the listener twice with task id 1 and record two scan
        // requests on the server.
        assertEquals(2, memory.getInventoryItem(1, 11, 5).getCurrentQuantity());
        assertEquals(2, task.getAsJsonArray("way_points").get(0).getAsJsonObject().getAsJsonArray("inventory")
                .get(0).getAsJsonObject().get("quantity").getAsInt());
        assertEquals(List.of(1L, 1L), changed);
        assertEquals(2, fx.server.scans.size());

        // Configuration 9 offers a mandatory photo, an optional note and a mandatory form whose
        // id, 3, matches the item's done_question_ids entry.
        fx.server.inventoryActionsConfigurations.add(JsonParser.parseString("{\"id\":9,\"actions\":["
                + "{\"id\":1,\"action\":\"take_picture\",\"title\":\"Photo\",\"rule\":4,\"mandatory\":true},"
                + "{\"id\":2,\"action\":\"take_note\",\"mandatory\":false},"
                + "{\"id\":3,\"action\":\"form\",\"mandatory\":true}]}").getAsJsonObject());
        List<List<TaskActionItem>> remaining = new ArrayList<>();
        new InventoryActionsConfigProvider(null, tasks, () -> actions)
                .getRemainingMandatoryInventoryActions(memory.getInventoryItem(1, 11, 5), remaining::add);
        // Only the photo is expected to remain: the note is optional, and the form shares its id
        // with the item's done question.
        assertEquals(1, remaining.get(0).size());
        assertEquals(TaskAction.TAKE_PICTURE, remaining.get(0).get(0).getTaskAction());

        // The new item has no id. Once created, it must appear second in waypoint 11's inventory
        // list, after item 5.
        JsonObject added = JsonParser.parseString("{\"task_id\":1,\"way_point_id\":11,\"name\":\"Crate\",\"quantity\":1}").getAsJsonObject();
        assertTrue(actions.createInventory(InventoryBuilder.fromJson(added)).getValue()
                instanceof CreateInventoryResult.RemoteInventoryCreated);
        assertEquals("Crate", memory.getInventories(1, 11).get(1).getName());
        // The update below copies the id the created item received, so it resends identical fields
        // and expects Unchanged.
        added.addProperty("id", memory.getInventories(1, 11).get(1).getId());
        assertTrue(actions.updateInventory(InventoryBuilder.fromJson(added)).getValue() instanceof UpdateInventoryResult.Unchanged);
        added.addProperty("name", "Big crate");
        assertTrue(actions.updateInventory(InventoryBuilder.fromJson(added)).getValue() instanceof UpdateInventoryResult.Updated);
        assertEquals("Big crate", memory.getInventories(1, 11).get(1).getName());
        // An id that matches no inventory must yield the INVENTORY_NOT_FOUND error code.
        added.addProperty("id", 99);
        assertEquals(UpdateInventoryResult.ErrorCode.INVENTORY_NOT_FOUND,
                ((UpdateInventoryResult.Error) actions.updateInventory(InventoryBuilder.fromJson(added)).getValue()).getError());
    }
}
