/*
 * Covers three device monitors. BatteryMonitor drops the realtime connection when the battery runs
 * low during an active shift and restores it once charging starts. AccuracyMonitor reports a
 * change in accuracy level only when the level differs from the last one. SpeedMonitor derives
 * speed from two fixes and switches route mode on while driving. AccuracyMonitor and SpeedMonitor
 * are created as singletons and then reached through getInstance.
 */
package evlaria.controllers.monitored_objects;

import android.app.*;
import android.content.*;
import android.location.*;
import android.os.*;

import androidx.annotation.*;
import androidx.lifecycle.*;

import evlaria.connection.realtime.*;
import evlaria.location.*;
import evlaria.location.speedDetection.*;
import evlaria.models.*;

import java.util.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MonitoredObjectsTest {
    /**
     * The scale is fixed at 100, so the level passed in reads directly as a percentage.
     */
    static Intent battery(int level, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    @Test
    public void lowBatteryOnShiftDropsRealtimeUntilItRecovers() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> realtime = new ArrayList<>();
        // Records only connect and disconnect calls, in order. Every other method is inert.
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
        // Lets the monitor's startup work on the main looper run before any broadcast is sent.
        shadowOf(Looper.getMainLooper()).idle();

        // 12 percent while discharging on an active shift must count as low and trigger a
        // disconnect. Each broadcast is followed by idling the looper so the receiver runs.
        app.sendStickyBroadcast(battery(12, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, monitor.getBatteryState().getLevel());
        assertTrue(monitor.getBatteryState().isLow());
        // The same level while charging is expected to reconnect. The full sequence is therefore
        // disconnect, then connect.
        app.sendStickyBroadcast(battery(12, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("disconnect", "connect"), realtime);
    }

    @Test
    public void levelChangesAreReportedOnce() {
        List<Integer> levels = new ArrayList<>();
        // The listener receives each newly reported accuracy level.
        AccuracyMonitor.create(levels::add);
        // Accuracies of 10, 20, 500 and 120 must yield three reports: high, low, medium. The 20
        // adds nothing because it stays in the same level as 10.
        for (float accuracy : new float[]{10f, 20f, 500f, 120f}) {
            Location fix = new Location("gps");
            fix.setAccuracy(accuracy);
            AccuracyMonitor.getInstance().onLocationChanged(fix);
        }
        assertEquals(List.of(AccuracyMonitor.ACCURACY_HIGH, AccuracyMonitor.ACCURACY_LOW, AccuracyMonitor.ACCURACY_MEDIUM), levels);
    }

    @Test
    public void drivingTurnsRouteModeOn() {
        List<Object> heard = new ArrayList<>();
        SpeedMonitor.create(new SpeedChangedListener() {
            public void onSpeedStatusChanged(boolean isRouteMode) { heard.add(isRouteMode); }
            public void onSpeedChanged(@NonNull UserSpeed speed) { heard.add(speed.getSpeedMps()); }
            public void onSpeedSame() { heard.add("same"); }
        }, level -> heard.add("distance " + level));
        // The first fix reports speed 0 at 1 s. The second lies 0.001 degrees further north, about
        // 111 m, at 11 s and sets no speed.
        Location first = new Location("gps");
        first.setLatitude(32.0);
        first.setLongitude(34.8);
        first.setTime(1_000);
        first.setSpeed(0f);
        Location second = new Location("gps");
        second.setLatitude(32.001);
        second.setLongitude(34.8);
        second.setTime(11_000);
        SpeedMonitor.getInstance().onLocationChanged(first);
        SpeedMonitor.getInstance().onLocationChanged(second);
        // The first fix yields "same". The second yields a computed speed of about 111 m over 10
        // s, near 11.09 m/s, followed by route mode on and the far distance level.
        assertEquals("same", heard.get(0));
        assertEquals(11.09f, (Float) heard.get(1), 0.05f);
        assertEquals(List.of(true, "distance " + SpeedMonitor.DISTANCE_FAR), heard.subList(2, 4));
        assertEquals(11.09f, SpeedMonitor.getInstance().getCurrentSpeedMps(), 0.05f);
    }
}
