/*
 * Tests the return-items screen against the fake server set up by DriverOnServerTest. setUp logs
 * in, stores one task with three inventory items on a single way point, starts the shift and opens
 * the return action screen for that task. The tests then press the per-row quantity buttons, type
 * into the quantity field, open the summary dialog, confirm it, and read the rejected quantity
 * back from the server's stored task. The helpers lay out the recycler so its rows exist, and they
 * collect the texts shown on screen.
 */
package com.galvoria.client.ui.inventory.returns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.*;

import com.galvoria.client.*;
import com.galvoria.client.ui.activities.TaskActivity;
import com.galvoria.client.ui.inventory.returns.selection.*;
import com.google.gson.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import evlaria.connection.http.api.*;

import java.util.*;
import evlaria.actions.*;
import evlaria.models.configuration.*;
import evlaria.models.enums.*;

import server.*;

@RunWith(RobolectricTestRunner.class)
public class ReturnItemsActivityTest extends DriverOnServerTest {
    /**
     * Task 5 has way point 50 with three items. Box has 4 units at price 2.5, the note Fragile and
     * one sub-item Lid. Bag has 3 units, all already rejected. Can has 5 units and carries its
     * task and way point ids.
     */
    static final String TASK = "{\"id\":5,\"status\":1,\"user_id\":7,\"way_points\":[{\"id\":50,\"inventory\":["
            + "{\"id\":500,\"name\":\"Box\",\"original_quantity\":4,\"price\":2.5,\"note\":\"Fragile\",\"sub_inventory\":[{\"id\":501,\"name\":\"Lid\",\"original_quantity\":1}]},"
            + "{\"id\":502,\"name\":\"Bag\",\"original_quantity\":3,\"rejected_quantity\":3},"
            + "{\"id\":503,\"task_id\":5,\"way_point_id\":50,\"name\":\"Can\",\"original_quantity\":5}]}]}";
    ReturnItemsActivity activity;

    @Before
    public void setUp() throws Exception {
        logIn();
        addTask(TASK);
        startShift();
        TaskActivity opener = openTask(5);
        // Opens ReturnItemsActivity for task 5 and way point 50 through an action item of type
        // REJECT_INVENTORY marked ALLOWED.
        activity = openActionScreen(opener, ReturnItemsActivity.class, new ActionData(5, 50, 0,
                new TaskActionItem(8, TaskAction.REJECT_INVENTORY, ActionRule.ALLOWED, "Return", null), null, null, false, null));
    }

    @Test
    public void quantitiesAreChosenCheckedAndSummedUp() throws Exception {
        // Rows by rejected quantity: Box, Can, then Bag, rejected before and so dimmed and locked.
        View box = row(0), can = row(1), bag = row(2);
        // Bag's rejected quantity equals its original quantity (3 of 3), so the row is drawn at
        // half opacity and its select-all button is disabled.
        assertEquals(0.5f, bag.findViewById(R.id.inventory_main_layout).getAlpha(), 0);
        assertTrue(!bag.findViewById(R.id.qty_selection_all).isEnabled());

        // Choosing "none" on Box makes the row read 4 of 4 returned, and choosing "all" later
        // reads 0 of 4, so these buttons set what is kept, not what is returned.
        click(box, R.id.qty_selection_none);
        // row(0) is fetched again rather than reusing box, so the text is read from the row as it
        // is after the click.
        assertEquals("Returned 4 of 4", text(row(0), R.id.inventory_quantity_value));

        click(can, R.id.qty_selection_partial);
        EditText quantity = can.findViewById(R.id.et_quantity);
        assertEquals(View.VISIBLE, quantity.getVisibility());
        quantity.setText("2");
        // 9 is above Can's 5 units, so the field is emptied and a hint naming the limit is shown;
        // the earlier 2 stays as the chosen quantity, as the summary shows.
        quantity.setText("9");
        ShadowLooper.idleMainLooper();
        assertEquals("", quantity.getText().toString());
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Enter a quantity up to 5"));

        shadowOf(activity).clickMenuItem(R.id.menu_return_items_summary);
        ShadowLooper.idleMainLooper();
        List<String> summary = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Blank TextViews in the dialog layout are dropped so the list holds only the visible
        // values.
        summary.removeIf(String::isEmpty);
        // Box's line total is 4 × 2.5 = 10.00. Lid and Can have no price and show 0.00. Only the
        // first 11 texts are compared.
        assertEquals(List.of("Collect", "Fragile", "Box", "4", "10.00", "Lid", "1", "0.00", "Can", "2", "0.00"), summary.subList(0, 11));

        click(row(0), R.id.qty_selection_all);
        assertEquals("Returned 0 of 4", text(row(0), R.id.inventory_quantity_value));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Submission is asynchronous, so the test waits for the activity to finish before reading
        // its result.
        ApiFixture.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Index 2 of the way point's inventory is Can (id 503), the only item given a partial
        // quantity.
        JsonObject can503 = server.tasks.get(0).getAsJsonArray("way_points").get(0).getAsJsonObject().getAsJsonArray("inventory").get(2).getAsJsonObject();
        assertEquals(2, can503.get("rejected_quantity").getAsInt());
    }

    @Test
    public void theSubItemsLinkListsTheSubItems() {
        // The nested-items link on Box replaces the list with Box's sub-items, here just Lid.
        row(0).findViewById(R.id.inventory_nested_items_amount).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, recycler().getAdapter().getItemCount());
        assertEquals("1 x Lid", text(row(0), R.id.inventory_item_title));
    }

    RecyclerView recycler() {
        // The list lives in the selection fragment, found by its tag.
        return activity.getSupportFragmentManager().findFragmentByTag(ReturnItemsSelectionFragment.TAG).requireView().findViewById(R.id.recycler_view);
    }

    /**
     * Robolectric does not lay out views by itself, so the recycler is measured and laid out at a
     * fixed 1080x1920. Without this, no view holders are bound and
     * findViewHolderForAdapterPosition returns null.
     */
    View row(int position) {
        RecyclerView list = recycler();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void click(View row, int id) {
        row.findViewById(id).performClick();
        // Idling the main looper applies any updates the click posted before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Walks the view tree depth first, in child order, and collects the text of each TextView,
     * which includes EditTexts and Buttons. Views that are neither a TextView nor a ViewGroup add
     * nothing.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
