package evlaria.connection.http.api;

import android.content.*;
import android.location.*;
import android.os.*;

import androidx.lifecycle.*;

import evlaria.connection.enums.*;
import evlaria.contents.*;
import evlaria.models.*;
import evlaria.models.configuration.*;

import java.util.*;

import org.json.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VehiclesEmergencyNetworkTest {
    @Rule
    public ApiFixture fx = new ApiFixture();

    private VehicleRepositoryImpl repository() {
        fx.server.addVehicle(1, "Van Blue", "12-345", null);
        fx.server.addVehicle(2, "Truck", "77-ABC", ApiFixture.DRIVER_ID);
        return new VehicleRepositoryImpl(fx.api, () -> ApiFixture.DRIVER_ID);
    }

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
        assertEquals(1, loaded(repository.getVehicles("blue")).size());
        fx.server.addVehicle(3, "Bike", "B-1", null);
        repository.reloadVehicles();
        ApiFixture.await(() -> repository.getVehicles().getValue().getData() != null
                && repository.getVehicles().getValue().getData().size() == 3);
        assertEquals(3, repository.getVehicles().getValue().getData().size());
    }

    @Test
    public void assigningAVehicleMovesTheAssignment() throws Exception {
        VehicleRepositoryImpl repository = repository();
        List<Vehicle> all = loaded(repository.getVehicles());
        assertTrue(loaded(repository.assignVehicle(all.get(0))));
        assertEquals(1, repository.getAssignedVehicle().getValue().getId());
        assertFalse(all.get(1).isAssignedToMe());
        assertEquals(ApiFixture.DRIVER_ID, fx.server.vehicles.get(0).get("user_id").getAsLong());
        assertTrue(fx.server.vehicles.get(1).get("user_id").isJsonNull());
    }

    @Test
    public void sosIsReportedOnceInItsPeriodButAlwaysDials() throws Exception {
        Configuration configuration = new Configuration(new JSONObject(
                "{\"rapid_sos\": {\"sos_button_press_duration_seconds\": 60, \"phone_number\": \"911\"}}"));
        EmergencyClient client = new EmergencyClient(fx.context, fx.api, () -> fx.lastLocation, () -> configuration,
                fx.executors);
        fx.lastLocation = new Location("gps");
        fx.lastLocation.setLatitude(40.5);
        client.onEmergency();
        client.onEmergency();
        assertEquals(1, fx.server.emergencies.size());
        assertEquals(40.5, fx.server.emergencies.get(0).get("lat").getAsDouble(), 0.0001);
        assertTrue(client.getLastSuccessfulApiCallTime() > 0);
        for (int i = 0; i < 2; i++) {
            Intent dial = shadowOf(fx.context).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:911", dial.getDataString());
        }
    }

    @Test
    public void connectivityChangesAreStored() {
        NetworkConnectionManager manager = new NetworkConnectionManager(fx.connectivity, fx.storage, fx.executors);
        manager.init();
        assertEquals(StateNetwork.NETWORK_STATE_ONLINE, manager.state);
        manager.startTracking();
        manager.updateState(StateNetwork.NETWORK_STATE_BAD_CONNECTION);
        manager.connectivityObserver.onChanged(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fx.connectivity.hasObservers());
        assertEquals("NETWORK_STATE_OFFLINE", fx.storage.getString(NetworkConnectionManager.PREF_KEY_NETWORK_CHANGED_CURRENT_STATE));
        assertEquals("NETWORK_STATE_BAD_CONNECTION", fx.storage.getString(NetworkConnectionManager.PREF_KEY_NETWORK_CHANGED_PREVIOUS_STATE));
        assertTrue(fx.storage.getLong(NetworkConnectionManager.PREF_KEY_NETWORK_CHANGED_TS) > 0);
        manager.stopTracking();
        assertFalse(fx.connectivity.hasObservers());
    }
}
