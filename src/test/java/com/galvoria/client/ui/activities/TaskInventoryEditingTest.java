/*
 * Robolectric tests for inventory editing and per-waypoint action screens. setUp logs in, adds
 * task 5, whose waypoint 50 holds item 500 with a quantity of 4, and starts a shift. Tests start
 * actions through ClusterCheckoutCallback, buttons, the inventory editor or built ActionData. They
 * check the intents started for result, then read back the server's stored task JSON, its recorded
 * scans or the editor's result code.
 */
package com.galvoria.client.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;

import com.google.gson.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import com.galvoria.client.R;
import com.galvoria.client.ui.adapters.inventory.*;
import com.galvoria.client.util.*;
import evlaria.actions.*;
import evlaria.connection.http.api.*;
import evlaria.models.configuration.*;
import evlaria.models.enums.*;
import evlaria.models.tasks.*;

import server.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class TaskInventoryEditingTest extends DriverOnServerTest {
    /**
     * original_quantity and quantity are both 4, so a later edit down to 3 is expected to store
     * rejected_quantity 1.
     */
    static final String TASK = "{\"id\":5,\"status\":1,\"user_id\":7,\"way_points\":[{\"id\":50,\"address\":\"1 Main St\","
            + "\"inventory\":[{\"id\":500,\"task_id\":5,\"way_point_id\":50,\"name\":\"Box\",\"original_quantity\":4,\"quantity\":4}]}]}";

    @Before
    public void setUp() throws Exception {
        logIn();
        addTask(TASK);
        startShift();
    }

    @Test
    public void editInventoryActionOpensTheEditorAndComingBackFinishesIt() throws Exception {
        TaskActivity activity = openTask(5);
        Task task = activity.currentTask;
        Waypoint waypoint = activity.getWayPoint();
        TaskActionItem edit = new TaskActionItem(1, TaskAction.EDIT_INVENTORY, ActionRule.getById(0), "Edit inventory");
        // Given a single EDIT_INVENTORY action, the callback must start UpdateInventoryActivity
        // for result, with the edit-inventory request code and waypoint 50.
        new ClusterCheckoutCallback(activity, waypoint, task).onResult(Collections.singletonList(edit));

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult opened = shadow.getNextStartedActivityForResult();
        assertEquals(UpdateInventoryActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(TaskActivity.REQUEST_CODE_EDIT_INVENTORY, opened.requestCode);
        assertEquals(50L, opened.intent.getLongExtra(UpdateInventoryActivity.EXTRA_WAY_POINT_ID, 0));

        // An edit left in the task screen's editor is sent when the driver comes back.
        activity.inventoryEditor.onInventoryItemQuantityEditingSubmitted(waypoint.getFlattenedInventoryList().get(0), 3);
        // The screen comes back with RESULT_CANCELED and no data, and the pending edit is still
        // sent.
        shadow.receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        // item points into the server's stored JSON, so the await sees the server's update without
        // reading it again.
        JsonObject item = server.tasks.get(0).getAsJsonArray("way_points").get(0).getAsJsonObject()
                .getAsJsonArray("inventory").get(0).getAsJsonObject();
        ApiFixture.await(() -> item.has("rejected_quantity"));
        assertEquals(3, item.get("quantity").getAsInt());
        assertEquals(1, item.get("rejected_quantity").getAsInt());

        // An edit the server does not take on shift fails: it is not resent as if off shift (code 4).
        ApiFixture.await(() -> !activity.inventoryEditor.hasChanges());
        // Removing the waypoint's inventory on the server makes the next edit fail.
        server.tasks.get(0).getAsJsonArray("way_points").get(0).getAsJsonObject().remove("inventory");
        activity.inventoryEditor.onRejectAllQuantityClicked(waypoint.getFlattenedInventoryList().get(0));
        List<InventoryEditingResult> results = new ArrayList<>();
        // The result callback adds to a list that the await below polls.
        activity.inventoryEditor.onDoneEditing(activity, results::add);
        // Each poll idles the main looper so the work that delivers the result can run.
        ApiFixture.await(() -> {
            ShadowLooper.idleMainLooper();
            return !results.isEmpty();
        });
        assertEquals(InventoryEditingResult.RESULT_FAILED, results.get(0).getResultCode());
    }

    @Test
    public void theWaypointsInventoryButtonOpensItsInventory() {
        TaskActivity activity = openTask(5);
        // Unlike the action path, this button starts the editor with plain startActivity, still
        // for waypoint 50.
        activity.findViewById(R.id.button_update_inventory).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateInventoryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(50L, opened.getLongExtra(UpdateInventoryActivity.EXTRA_WAY_POINT_ID, 0));
    }

    @Test
    public void aScanActionsScanIsSentForItsWaypointAndLeavingIsItsResult() throws Exception {
        // A bare Activity hosts the action screen as the caller.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // ActionData for task 5, waypoint 50 and a TAKE_SCAN action with id 14.
        ScanActivity activity = openActionScreen(host, ScanActivity.class, new ActionData(5, 50, 0,
                new TaskActionItem(14, TaskAction.TAKE_SCAN, ActionRule.ALLOWED, "Scan", null), null, null, false, null));
        // In the scan screen's first child group, child 0 is the text field, child 1 sends the
        // scan and child 2 leaves the screen.
        ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) content.getChildAt(0)).setText("PKG-1");
        content.getChildAt(1).performClick();
        ApiFixture.await(() -> {
            ShadowLooper.idleMainLooper();
            return activity.scanSucceeded;
        });
        // The server must record the typed string and waypoint 50. Leaving afterwards sets
        // RESULT_OK.
        assertEquals("PKG-1", server.scans.get(0).fields.get("scan_string").getAsString());
        assertEquals(50L, server.scans.get(0).fields.get("way_point_id").getAsLong());
        content.getChildAt(2).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void anItemsMandatoryActionOpensFromItsRowForThatItem() throws Exception {
        // Inventory action configuration 9 holds one mandatory "edit_inventory_details" action.
        server.inventoryActionsConfigurations.add(JsonParser.parseString("{\"id\":9,\"actions\":[{\"id\":3,"
                + "\"action\":\"edit_inventory_details\",\"title\":\"Details\",\"rule\":1,\"mandatory\":true}]}").getAsJsonObject());
        // The first replace turns every '5' into '6', so "id":5 becomes 6, waypoint 50 becomes 60
        // and item 500 becomes 600. The second tags the item with configuration 9.
        addTask(TASK.replace("5", "6").replace("\"quantity\":4", "\"quantity\":4,\"has_actions\":true,\"actions_configuration_id\":9"));
        UpdateInventoryActivity screen = Robolectric.buildActivity(UpdateInventoryActivity.class, new Intent(app, UpdateInventoryActivity.class)
                .putExtra(UpdateInventoryActivity.EXTRA_TASK_ID, 6L).putExtra(UpdateInventoryActivity.EXTRA_WAY_POINT_ID, 60L)).setup().get();
        // Item 600's row is found by its tag. Its accept-all button must open a dialog of the
        // item's actions.
        screen.getWindow().getDecorView().findViewWithTag(600L).findViewById(R.id.inventory_item_accept_all).performClick();
        ApiFixture.await(() -> screen.dialog != null);
        ((androidx.appcompat.app.AlertDialog) screen.dialog).getListView().performItemClick(null, 0, 0);
        Intent form = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The started form's action data must carry inventory item id 600.
        assertEquals(600, WayPointActionHandler.actionData(form, null).getTaskInventoryId());
    }
}
