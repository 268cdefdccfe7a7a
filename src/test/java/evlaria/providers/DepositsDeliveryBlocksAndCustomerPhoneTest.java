package evlaria.providers;

import static org.junit.Assert.*;

import com.google.gson.*;

import evlaria.connection.http.api.*;
import evlaria.contents.*;
import evlaria.models.*;
import evlaria.models.configuration.*;
import evlaria.models.tasks.*;
import evlaria.storage.content.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class DepositsDeliveryBlocksAndCustomerPhoneTest {
    @Rule
    public ApiFixture fx = new ApiFixture();

    @Test
    public void depositsAreFetchedAndCashTasksAwaitDeposit() throws Exception {
        SdkDbStorage db = fx.db();
        // Four paid tasks: task 8 has payment method 2 and the others 1, and each way point id is
        // the task id followed by 1, so 11 for task 1.
        for (long id : new long[]{1, 2, 6, 8}) {
            db.saveTask(id, new JSONObject("{\"id\":" + id + ",\"payment_method\":" + (id == 8 ? 2 : 1)
                    + ",\"way_points\":[{\"id\":" + id + "1,\"paid\":true}]}"));
        }
        fx.server.deposits.add(JsonParser.parseString("{\"id\":4,\"status\":\"open\",\"amount\":10,\"task_ids\":[1]}").getAsJsonObject());
        // Deposit 4 is open and covers task 1; deposit 5 is done and covers task 2.
        fx.server.deposits.add(JsonParser.parseString("{\"id\":5,\"status\":\"done\",\"amount\":5,\"task_ids\":[2]}").getAsJsonObject());
        List<List<Deposit>> fetched = new ArrayList<>();
        new UserDepositsProvider(db, fx.api, fx.executors).refreshDeposits(fetched::add);
        assertEquals(2, fetched.get(0).size());
        assertEquals(5, db.getDoneDeposits().get(0).getId());
        // Tasks 1 and 6 have pending cash: task 2 drops out because its deposit is done, and task
        // 8 by its payment method.
        assertEquals(List.of(1L, 6L), ids(db.getTasksWithPendingCash()));
        // Only task 6 is available for a new deposit, since task 1 is already in open deposit 4.
        assertEquals(List.of(6L), ids(db.getTasksAvailableForDeposit()));
        db.updateDeposit(4, 12.5f, "late");
        assertEquals(12.5f, db.getOpenDeposits().get(0).getAmount(), 0);
        assertEquals("late", db.getOpenDeposits().get(0).getNotes());
        db.clearOpenDeposits();
        // Clearing the open deposits leaves only the done one.
        assertEquals(1, db.getAllDeposits().size());
    }

    @Test
    public void deliveryBlocksAreListedJoinedAndLeft() throws Exception {
        fx.server.deliveryBlocks.add(JsonParser.parseString("{\"id\":3,\"start_time\":\"2026-01-02T08:00:00.000Z\"}").getAsJsonObject());
        DeliveryBlocksProvider blocks = new DeliveryBlocksProvider(fx.api);
        List<Object> results = new ArrayList<>();
        Callback<Object> callback = new Callback<Object>() {
            public void onSuccess(Object result) { results.add(result); }
            public void onFailure(int status, int code, String message) { results.add(message); }
        };
        // The raw Callback casts let one Callback<Object> collect both the block list and a single
        // block.
        blocks.getDeliveryBlocks((Callback) callback);
        blocks.assignToDeliveryBlock(3, (Callback) callback);
        JsonObject joined = fx.server.deliveryBlocks.get(0);
        // The test waits until both answers have been recorded.
        ApiFixture.await(() -> results.size() == 2);
        assertEquals(1, ((List<?>) results.get(0)).size());
        assertTrue(results.get(1) instanceof DeliveryBlock);
        // Joining adds the fixture's driver id, 7.
        assertEquals(7, joined.getAsJsonArray("user_ids").get(0).getAsLong());
        blocks.unassignToDeliveryBlock(3, (Callback) callback);
        // The driver leaves twice, and the second attempt fails with the message recorded as the
        // fourth result.
        blocks.unassignToDeliveryBlock(3, (Callback) callback);
        ApiFixture.await(() -> results.size() == 4);
        assertEquals(0, joined.getAsJsonArray("user_ids").size());
        assertEquals("driver not in delivery block 3", results.get(3));
    }

    private static List<Long> ids(List<Task> tasks) {
        List<Long> ids = new ArrayList<>();
        for (Task task : tasks) {
            ids.add(task.getId());
        }
        return ids;
    }

    /**
     * Collects each phone result in call order.
     */
    private final List<String> phones = new ArrayList<>();

    private void phoneOf(String waypointJson, String configJson) throws Exception {
        Configuration config = new Configuration(new JSONObject(configJson));
        CustomerPhoneProvider provider = new CustomerPhoneProvider(fx.api, () -> config,
                phone -> phone != null, () -> true, fx.executors);
        // The waypoint belongs to task 4, which the template case expects to be filled in.
        provider.getCustomerPhone(new Waypoint(new JSONObject(waypointJson), 4), phones::add);
    }

    @Test
    public void waypointThenCustomerThenMaskedThenTemplate() throws Exception {
        phoneOf("{'id':9,'phone':'555,1','customer':{'phone':'777'}}", "{}");
        phoneOf("{'id':9,'customer':{'phone':''},'extra_customers':[{'phone':'888;2'}]}", "{}");
        fx.server.maskedPhones.put(9L, "999,3");
        phoneOf("{'id':9}", "{'mask_phone_numbers':true}");
        phoneOf("{'id':9}", "{'customer_phone_number_template':'100,{task_id},{way_point_id}'}");
        // The waypoint's own 555,1 wins over the customer's phone; with the customer's phone
        // empty, the extra customer's 888;2 is used; with masking on, the server's 999,3 for
        // waypoint 9 is used; with a template, task 4 and way point 9 fill it in. Commas come back
        // as P and the semicolon as W.
        assertEquals(List.of("555P1", "888W2", "999P3", "100P4P9"), phones);
    }
}
