package evlaria.connection.http.api;

import android.content.*;
import android.location.*;
import android.os.*;

import evlaria.actions.*;
import evlaria.connection.enums.*;
import evlaria.connection.http.callbacks.*;
import evlaria.connection.http.models.*;
import evlaria.connection.services.*;
import evlaria.content.customer.*;
import evlaria.contents.*;
import evlaria.driver.model.result.*;
import evlaria.models.*;
import evlaria.models.configuration.*;
import evlaria.models.enums.*;
import evlaria.shift.*;

import androidx.lifecycle.*;

import java.util.*;
import java.util.concurrent.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApiManagersTest {
    @Rule
    public ApiFixture fx = new ApiFixture();

    /**
     * Holds every answer given to the collect callback, strings and JSON objects on success and
     * error types on failure, in the order they arrive.
     */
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

    /**
     * Builds action data for a task and waypoint, with a fixed action item and form id and the
     * given note.
     */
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
        // The unknown email gives null rather than an exception, and the first error sent to the
        // fixture's error listener carries the customer search path.
        assertEquals("/customer/search?", fx.apiErrors.get(0).getPath());
    }

    @Test
    public void submittedDepositMovesFromOpenToDone() throws Exception {
        // Seeds open deposit 31 for 120.5, linked to ids 1 and 2, which is the deposit the first
        // submit below closes.
        fx.server.addOpenDeposit(31, 120.5, 1, 2);
        assertEquals(31, fx.api.fetchOpenDeposits().getJSONObject(0).getLong("id"));
        assertEquals(120.5, fx.api.fetchNextDepositAmounts().getDouble("next_deposit_amount"), 0.001);
        fx.api.submitDeposit(31, 120.5f, Arrays.asList(1L, 2L), new byte[]{1, 2, 3}, collect);
        // No open deposit 99 exists, so this submit is expected to produce ErrorType.ErrorResponse
        // in second place in answers.
        fx.api.submitDeposit(99, 1f, Arrays.asList(), new byte[]{1}, collect);
        assertTrue(answers.get(0) instanceof String);
        assertEquals(ErrorType.ErrorResponse, answers.get(1));
        assertEquals(0, fx.api.fetchOpenDeposits().length());
        JSONArray done = fx.api.fetchDoneDeposits();
        // The slip size of 3 matches the three-byte slip sent with deposit 31.
        assertEquals(3, done.getJSONObject(0).getInt("slip_size"));
    }

    @Test
    public void noteIsAddedToTheWaypointAndFetchedBack() throws Exception {
        fx.api.addNote(action(42, 8, null), "gate code 1234");
        long noteId = fx.server.notesByTask.get(42L).get(0).get("id").getAsLong();
        JSONObject note = fx.api.getNote(42, noteId);
        assertEquals("gate code 1234", note.getString("note"));
        // The waypoint id 8 sent as a number comes back in string form.
        assertEquals("8", note.getString("way_point_id"));
    }

    @Test
    public void scansReachTheServer() throws Exception {
        fx.api.scan(new Scan(42, 8, "ABC", true, 0, 3, 0), "box", collect);
        fx.api.assignScan(42, 8, 3, "SER-1", false);
        fx.api.ocr(42, 8, "OCR-1", new byte[]{1, 2});
        fx.api.unload(42, 8, "ABC", 11);
        assertTrue(answers.get(0) instanceof String);
        // The scans list follows call order: scan, assignScan, ocr, unload.
        assertEquals("box", fx.server.scans.get(0).fields.get("name").getAsString());
        assertFalse(fx.server.scans.get(0).fields.has("inventory_id"));
        assertEquals("/scan/assign_serial", fx.server.scans.get(1).path);
        // The OCR upload is recorded as a file part named image, with the size of the two-byte
        // array that was sent.
        assertEquals(2, (int) fx.server.scans.get(2).fileSizes.get("image"));
        assertEquals(3, fx.server.scans.get(3).fields.get("coc_type").getAsInt());
    }

    @Test
    public void takeOwnershipSucceedsOnceAnItem() throws Exception {
        LiveData<TakeOwnershipResult> first = fx.api.takeOwnershipOnScan("ITEM-1");
        LiveData<TakeOwnershipResult> second = fx.api.takeOwnershipOnScan("ITEM-1");
        // The ownership results arrive later as LiveData values, so the test idles the main looper
        // until both are set.
        ApiFixture.await(() -> first.getValue() != null && second.getValue() != null);
        assertTrue(first.getValue().isSuccess());
        assertFalse(second.getValue().isSuccess());
        assertEquals(ApiFixture.DRIVER_ID, (long) fx.server.itemOwners.get("ITEM-1"));
    }

    /**
     * Seeds vehicle 1 unassigned and vehicle 2 assigned to the fixture driver, then builds a
     * repository that reports that driver as the current user.
     */
    private VehicleRepositoryImpl repository() {
        fx.server.addVehicle(1, "Van Blue", "12-345", null);
        fx.server.addVehicle(2, "Truck", "77-ABC", ApiFixture.DRIVER_ID);
        return new VehicleRepositoryImpl(fx.api, () -> ApiFixture.DRIVER_ID);
    }

    /**
     * Attaches an observer that does nothing, so LiveData that only works while it has an active
     * observer starts loading. The method then waits until the resource reports SUCCESS and
     * returns its data.
     */
    private static <T> T loaded(LiveData<Resource<T>> live) throws InterruptedException {
        live.observeForever(value -> { });
        ApiFixture.await(() -> live.getValue() != null && live.getValue().getStatus() == Resource.Status.SUCCESS);
        return live.getValue().getData();
    }

    @Test
    public void vehiclesAreListedFilteredAndTheAssignedOneMarked() throws Exception {
        VehicleRepositoryImpl repository = repository();
        List<Vehicle> all = loaded(repository.getVehicles());
        assertEquals(2, all.size());
        assertEquals(2, repository.getAssignedVehicle().getValue().getId());
        // The filter "blue" matches "Van Blue" and not "Truck", so the match does not depend on
        // letter case.
        assertEquals(1, loaded(repository.getVehicles("blue")).size());
        fx.server.addVehicle(3, "Bike", "B-1", null);
        // Vehicle 3 is only added on the server, so the cached list shows it only after the reload
        // and after the looper is idled until the count reaches 3.
        repository.reloadVehicles();
        ApiFixture.await(() -> repository.getVehicles().getValue().getData() != null
                && repository.getVehicles().getValue().getData().size() == 3);
        assertEquals(3, repository.getVehicles().getValue().getData().size());
    }

    @Test
    public void assigningAVehicleMovesTheAssignment() throws Exception {
        VehicleRepositoryImpl repository = repository();
        List<Vehicle> all = loaded(repository.getVehicles());
        // Assigns vehicle 1. On the server its entry (index 0) gains the driver id and vehicle 2's
        // entry has its user_id nulled, while the loaded list stops marking vehicle 2 as the
        // driver's.
        assertTrue(loaded(repository.assignVehicle(all.get(0))));
        assertEquals(1, repository.getAssignedVehicle().getValue().getId());
        assertFalse(all.get(1).isAssignedToMe());
        assertEquals(ApiFixture.DRIVER_ID, fx.server.vehicles.get(0).get("user_id").getAsLong());
        assertTrue(fx.server.vehicles.get(1).get("user_id").isJsonNull());
    }

    @Test
    public void sosIsReportedOnceInItsPeriodButAlwaysDials() throws Exception {
        // Sets a 60-second press period and the number to dial, so two presses within that period
        // should make one report but two dials.
        Configuration configuration = new Configuration(new JSONObject(
                "{\"rapid_sos\": {\"sos_button_press_duration_seconds\": 60, \"phone_number\": \"911\"}}"));
        EmergencyClient client = new EmergencyClient(fx.context, fx.api, () -> fx.lastLocation, () -> configuration,
                fx.executors);
        // The location supplier is read when an emergency happens, so a location set after the
        // client is built still sends latitude 40.5.
        fx.lastLocation = new Location("gps");
        fx.lastLocation.setLatitude(40.5);
        client.onEmergency();
        client.onEmergency();
        assertEquals(1, fx.server.emergencies.size());
        assertEquals(40.5, fx.server.emergencies.get(0).get("lat").getAsDouble(), 0.0001);
        assertTrue(client.getLastSuccessfulApiCallTime() > 0);
        // Each of the two presses starts its own ACTION_DIAL activity for tel:911.
        for (int i = 0; i < 2; i++) {
            Intent dial = shadowOf(fx.context).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:911", dial.getDataString());
        }
    }

    @Test
    public void connectivityChangesAreStored() {
        NetworkConnectionManager manager = new NetworkConnectionManager(fx.connectivity, fx.storage, fx.executors);
        // init takes the current state from the fixture's connectivity LiveData, which reports
        // online here.
        manager.init();
        assertEquals(StateNetwork.NETWORK_STATE_ONLINE, manager.state);
        manager.startTracking();
        // Recording BAD_CONNECTION and then a false connectivity change makes OFFLINE the current
        // state and BAD_CONNECTION the previous state, each with a timestamp.
        manager.updateState(StateNetwork.NETWORK_STATE_BAD_CONNECTION);
        manager.connectivityObserver.onChanged(false);
        shadowOf(Looper.getMainLooper()).idle();
        // startTracking attached an observer to the connectivity LiveData, and stopTracking must
        // remove it again.
        assertTrue(fx.connectivity.hasObservers());
        assertEquals("NETWORK_STATE_OFFLINE", fx.storage.getString(NetworkConnectionManager.PREF_KEY_NETWORK_CHANGED_CURRENT_STATE));
        assertEquals("NETWORK_STATE_BAD_CONNECTION", fx.storage.getString(NetworkConnectionManager.PREF_KEY_NETWORK_CHANGED_PREVIOUS_STATE));
        assertTrue(fx.storage.getLong(NetworkConnectionManager.PREF_KEY_NETWORK_CHANGED_TS) > 0);
        manager.stopTracking();
        assertFalse(fx.connectivity.hasObservers());
    }

    private final List<JSONObject> shiftAnswers = new ArrayList<>();
    /**
     * Overrides only the JSON success callback, so shiftAnswers holds just the JSON bodies of
     * successful shift calls.
     */
    private final ResponseCallback shiftCollect = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            shiftAnswers.add(response);
        }
    };

    /**
     * Parses the shift object from the most recent shift answer, and fails when no answer has
     * arrived yet.
     */
    private Shift lastShift() throws Exception {
        return new Shift(shiftAnswers.get(shiftAnswers.size() - 1).getJSONObject("shift"));
    }

    @Test
    public void endShiftSendsBatteryAndLocation() throws Exception {
        // Starts a shift first so that the first endShift has a shift to close.
        fx.api.startShift(0, "dev-1", false, true, shiftCollect);
        fx.lastLocation = new Location("gps");
        fx.lastLocation.setLatitude(32.1);
        List<EndShiftResult> results = new ArrayList<>();
        fx.api.endShift(80, fx.lastLocation, results::add);
        // The second end finds no shift, and its failure carries the server's message "driver is
        // not on shift".
        fx.api.endShift(80, null, results::add);
        assertTrue(results.get(0).isSuccess());
        assertEquals(EndShiftResult.Status.FAILURE, results.get(1).status);
        assertEquals("driver is not on shift", results.get(1).errorResponse.getString("message"));
        // The end parameters carry battery 80 as b, latitude 32.1 as lat, and t = 12, which comes
        // from the fixture's supplier of 12.
        assertEquals("80", fx.server.shifts.get(0).endParams.get("b").getAsString());
        assertEquals("32.1", fx.server.shifts.get(0).endParams.get("lat").getAsString());
        assertEquals("12", fx.server.shifts.get(0).endParams.get("t").getAsString());
    }

    @Test
    public void queuedRequestWaitsForTheServerAndCarriesTheToken() throws Exception {
        // Port 1 on localhost refuses connections, so startShift cannot reach a server and the
        // request waits in the queue with a retry scheduled.
        fx.endPoints.setSelectedServerConfig(new ServerConfig("http://127.0.0.1:1"));
        // Sets the token before the request is queued; the assertion at the end shows it is sent
        // as a Bearer header once the request goes out.
        fx.http.onCredentialsUpdated("local", null, "tok-1", null);
        fx.api.startShift(0, "dev-1", false, true, shiftCollect);
        assertTrue(fx.queue.wasRetryScheduled());
        assertTrue(shiftAnswers.isEmpty());
        fx.endPoints.setSelectedServerConfig(new ServerConfig(fx.server.url()));
        ShadowLooper.idleMainLooper(RequestQueueExecutor.RETRY_DELAY_MILLIS, TimeUnit.MILLISECONDS);
        assertTrue(lastShift().isOn());
        assertTrue(fx.queue.isEmpty());
        assertEquals("Bearer tok-1", fx.server.received.get(0).authorization);
    }
}
