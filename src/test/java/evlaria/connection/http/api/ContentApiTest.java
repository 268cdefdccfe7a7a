package evlaria.connection.http.api;

import evlaria.actions.*;
import evlaria.connection.http.callbacks.*;
import evlaria.content.customer.*;
import evlaria.driver.model.result.*;
import evlaria.models.*;
import evlaria.models.configuration.*;
import evlaria.models.enums.*;

import androidx.lifecycle.*;

import java.util.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContentApiTest {
    @Rule
    public ApiFixture fx = new ApiFixture();

    private final List<Object> answers = new ArrayList<>();
    private final ResponseCallback collect = new ResponseCallback() {
        @Override
        public void onSuccess(String response) {
            answers.add(response);
        }

        @Override
        public void onSuccess(JSONObject response) {
            answers.add(response);
        }

        @Override
        public void onError(ErrorType errorType) {
            answers.add(errorType);
        }
    };

    private static ActionData action(long taskId, long wayPointId, String note) {
        TaskActionItem item = new TaskActionItem(5, TaskAction.values()[0], ActionRule.ALLOWED, "photo");
        return new ActionData(taskId, wayPointId, 0, item, "form-1", null, true, note);
    }

    @Test
    public void createdCustomerIsFoundByEmailPhoneAndId() throws Exception {
        JSONObject created = fx.api.createCustomer(new CreateCustomerRequest("Dana", "+15550100", "d@x.io"));
        assertEquals("Dana", fx.api.searchCustomerByEmail("d@x.io").getString("name"));
        assertEquals(created.getLong("id"), fx.api.searchCustomerByPhone("+15550100").getLong("id"));
        assertEquals("d@x.io", fx.api.customerApiManager.getCustomer(created.getLong("id")).getString("email"));
        assertNull(fx.api.searchCustomerByEmail("none@x.io"));
        assertEquals("/customer/search?", fx.apiErrors.get(0).getPath());
    }

    @Test
    public void submittedDepositMovesFromOpenToDone() throws Exception {
        fx.server.addOpenDeposit(31, 120.5, 1, 2);
        assertEquals(31, fx.api.fetchOpenDeposits().getJSONObject(0).getLong("id"));
        assertEquals(120.5, fx.api.fetchNextDepositAmounts().getDouble("next_deposit_amount"), 0.001);
        fx.api.submitDeposit(31, 120.5f, Arrays.asList(1L, 2L), new byte[]{1, 2, 3}, collect);
        fx.api.submitDeposit(99, 1f, Arrays.asList(), new byte[]{1}, collect);
        assertTrue(answers.get(0) instanceof String);
        assertEquals(ErrorType.ErrorResponse, answers.get(1));
        assertEquals(0, fx.api.fetchOpenDeposits().length());
        JSONArray done = fx.api.fetchDoneDeposits();
        assertEquals(3, done.getJSONObject(0).getInt("slip_size"));
    }

    @Test
    public void noteIsAddedToTheWaypointAndFetchedBack() throws Exception {
        fx.api.addNote(action(42, 8, null), "gate code 1234");
        long noteId = fx.server.notesByTask.get(42L).get(0).get("id").getAsLong();
        JSONObject note = fx.api.getNote(42, noteId);
        assertEquals("gate code 1234", note.getString("note"));
        assertEquals("8", note.getString("way_point_id"));
    }

    @Test
    public void scansReachTheServer() throws Exception {
        fx.api.scan(new Scan(42, 8, "ABC", true, 0, 3, 0), "box", collect);
        fx.api.assignScan(42, 8, 3, "SER-1", false);
        fx.api.ocr(42, 8, "OCR-1", new byte[]{1, 2});
        fx.api.unload(42, 8, "ABC", 11);
        assertTrue(answers.get(0) instanceof String);
        assertEquals("box", fx.server.scans.get(0).fields.get("name").getAsString());
        assertFalse(fx.server.scans.get(0).fields.has("inventory_id"));
        assertEquals("/scan/assign_serial", fx.server.scans.get(1).path);
        assertEquals(2, (int) fx.server.scans.get(2).fileSizes.get("image"));
        assertEquals(3, fx.server.scans.get(3).fields.get("coc_type").getAsInt());
    }

    @Test
    public void takeOwnershipSucceedsOnceAnItem() throws Exception {
        LiveData<TakeOwnershipResult> first = fx.api.takeOwnershipOnScan("ITEM-1");
        LiveData<TakeOwnershipResult> second = fx.api.takeOwnershipOnScan("ITEM-1");
        ApiFixture.await(() -> first.getValue() != null && second.getValue() != null);
        assertTrue(first.getValue().isSuccess());
        assertFalse(second.getValue().isSuccess());
        assertEquals(ApiFixture.DRIVER_ID, (long) fx.server.itemOwners.get("ITEM-1"));
    }
}
