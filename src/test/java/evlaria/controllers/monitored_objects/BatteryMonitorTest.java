package evlaria.controllers.monitored_objects;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** The battery state is read from the system's sticky battery broadcast. */
@RunWith(RobolectricTestRunner.class)
public class BatteryMonitorTest {
    @Test
    public void lowUnpluggedBatteryIsLow() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 12).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        BatteryState state = new BatteryMonitor(app).getBatteryState();
        assertEquals(12, state.getLevel());
        assertTrue(state.isLow());
    }
}
