package evlaria.controllers.monitored_objects;

import android.app.*;
import android.content.*;
import android.os.*;

import androidx.lifecycle.*;

import evlaria.connection.realtime.*;
import evlaria.location.*;
import evlaria.models.*;

import java.util.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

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
