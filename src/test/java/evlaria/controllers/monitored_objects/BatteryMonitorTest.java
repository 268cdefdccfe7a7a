package evlaria.controllers.monitored_objects;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import evlaria.connection.realtime.RealTimeClient;
import evlaria.location.BringgLocationFrequencyCallback;
import evlaria.models.LocationReportData;
import evlaria.models.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The battery state comes from the system's battery broadcast; on shift a low battery drops the realtime connection. */
@RunWith(RobolectricTestRunner.class)
public class BatteryMonitorTest {
    static Intent battery(int level, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    @Test
    public void lowBatteryOnShiftDropsRealtimeUntilItRecovers() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> realtime = new ArrayList<>();
        RealTimeClient client = new RealTimeClient() {
            public void connect() { realtime.add("connect"); }
            public void disconnect() { realtime.add("disconnect"); }
            public boolean isConnected() { return false; }
            public boolean isSubscribed() { return false; }
            public long getLastEventTime() { return 0; }
            public void reportLocation(LocationReportData data) { }
            public void onCredentialsUpdated(String region, User user, String accessToken, String refreshToken) { }
            public void onCredentialsCleared() { }
        };
        MutableLiveData<Boolean> shiftActive = new MutableLiveData<>(true);
        BatteryMonitor monitor = new BatteryMonitor(app, shiftActive,
                new BringgLocationFrequencyCallback(null, null, null, null, null), client);
        shadowOf(Looper.getMainLooper()).idle();

        app.sendStickyBroadcast(battery(12, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, monitor.getBatteryState().getLevel());
        assertTrue(monitor.getBatteryState().isLow());
        app.sendStickyBroadcast(battery(12, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("disconnect", "connect"), realtime);
    }
}
