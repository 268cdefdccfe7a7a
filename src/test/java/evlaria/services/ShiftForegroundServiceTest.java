package evlaria.services;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import evlaria.SDKExecutors;
import evlaria.connection.http.api.ApiFixture;
import evlaria.controllers.monitored_objects.BatteryState;
import evlaria.models.configuration.Configuration;
import evlaria.providers.NotificationProviderWrapper;
import evlaria.providers.ShiftForegroundServiceStateProvider;
import evlaria.services.controllers.ForegroundServiceManager;
import evlaria.shift.ShiftStatusUpdater;
import evlaria.shift.SimpleShiftStorage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The shift's foreground service: started with the shift, reports back, stopped at its end. */
@RunWith(RobolectricTestRunner.class)
public class ShiftForegroundServiceTest {
    @Rule
    public final ApiFixture fixture = new ApiFixture();

    @Test
    public void shiftStartStartsTheServiceWhichReportsBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Integer> results = new ArrayList<>();
        ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                results.add(resultCode);
            }
        };
        ShiftForegroundServiceStateProvider state = new ShiftForegroundServiceStateProvider(app);
        ForegroundServiceManager manager = new ForegroundServiceManager(app, new NotificationProviderWrapper(null), state, receiver);

        Configuration config = new Configuration(new JSONObject("{}"));
        ShiftStatusUpdater shift = new ShiftStatusUpdater(fixture.api, new SimpleShiftStorage(fixture.storage), fixture.storage,
                () -> new BatteryState(64, false), "device-1", manager, () -> config, fixture.executors);

        shift.startShiftFromRemote(5);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ShiftForegroundService.class.getName(), started.getComponent().getClassName());

        ServiceController<ShiftForegroundService> service = Robolectric.buildService(ShiftForegroundService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(ShiftForegroundService.RESULT_STARTED), results);
        assertTrue(manager.isShiftServiceActive());
        assertEquals(ShiftForegroundService.NOTIFICATION_ID, shadowOf(service.get()).getLastForegroundNotificationId());

        shift.stopShiftService();
        assertEquals(ShiftForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertFalse(state.isForegroundServiceRunning());
    }
}
