package evlaria.controllers.monitored_objects;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import androidx.annotation.NonNull;

/** The device's battery level and charging state, from the system's last battery broadcast. */
public class BatteryMonitor {
    @NonNull
    public final Context context;

    public BatteryMonitor(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    @NonNull
    public BatteryState getBatteryState() {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return new BatteryState(-1, false);
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        return new BatteryState(level < 0 || scale <= 0 ? -1 : level * 100 / scale, charging);
    }
}
