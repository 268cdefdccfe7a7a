/*
 * Drives a shift start from a remote command through ShiftStatusUpdater and
 * ForegroundServiceManager to a ShiftForegroundService built under Robolectric. It then checks the
 * result code the service reports back, the foreground notification id, and that ending the shift
 * stops and tears down the service. The state provider is shared by the manager and the final
 * assertion, so it links the service's lifecycle to what the test reads.
 */
package evlaria.services;

import android.app.*;
import android.content.*;
import android.os.*;

import evlaria.connection.http.api.*;
import evlaria.controllers.monitored_objects.*;
import evlaria.models.configuration.*;
import evlaria.providers.*;
import evlaria.services.controllers.*;
import evlaria.shift.*;

import java.util.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShiftForegroundServiceTest {
    @Rule
    public final ApiFixture fixture = new ApiFixture();

    @Test
    public void shiftStartStartsTheServiceWhichReportsBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Integer> results = new ArrayList<>();
        // The receiver posts to a Handler on the main looper, so results stays empty until that
        // looper is idled after the service starts.
        ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                results.add(resultCode);
            }
        };
        ShiftForegroundServiceStateProvider state = new ShiftForegroundServiceStateProvider(app);
        // The manager gets the same state provider the last assertion reads, and the receiver
        // through which the service's result code reaches this test.
        ForegroundServiceManager manager = new ForegroundServiceManager(app, new NotificationProviderWrapper(null), state, receiver);

        Configuration config = new Configuration(new JSONObject("{}"));
        ShiftStatusUpdater shift = new ShiftStatusUpdater(fixture.api, new SimpleShiftStorage(fixture.storage), fixture.storage,
                () -> new BatteryState(64, false), "device-1", manager, () -> config, fixture.executors);

        shift.startShiftFromRemote(5);
        // Robolectric records startService instead of running the service, so the intent is taken
        // from the shadow and the service is built from it by hand.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ShiftForegroundService.class.getName(), started.getComponent().getClassName());

        // create() followed by startCommand with flags 0 and start id 1 runs the lifecycle steps a
        // real start would.
        ServiceController<ShiftForegroundService> service = Robolectric.buildService(ShiftForegroundService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(ShiftForegroundService.RESULT_STARTED), results);
        assertTrue(manager.isShiftServiceActive());
        assertEquals(ShiftForegroundService.NOTIFICATION_ID, shadowOf(service.get()).getLastForegroundNotificationId());

        shift.stopShiftService();
        assertEquals(ShiftForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The stop is only recorded, so destroy is called explicitly to run the teardown that the
        // state flag check depends on.
        service.destroy();
        assertFalse(state.isForegroundServiceRunning());
    }
}
