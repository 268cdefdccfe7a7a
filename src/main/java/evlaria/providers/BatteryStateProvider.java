/*
 * Supplies the current battery state; the returned value is never null.
 */
package evlaria.providers;

import androidx.annotation.NonNull;

import evlaria.controllers.monitored_objects.BatteryState;

public interface BatteryStateProvider {
    @NonNull
    BatteryState getBatteryState();
}
