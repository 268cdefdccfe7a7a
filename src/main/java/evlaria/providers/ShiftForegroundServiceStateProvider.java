/*
 * Reports whether the shift foreground service runs by reading the static flag the service sets in
 * onCreate and clears in onDestroy.
 */
package evlaria.providers;

import android.content.Context;

import androidx.annotation.NonNull;

import evlaria.services.ShiftForegroundService;

/** Answers from the shift foreground service's own running state. */
public class ShiftForegroundServiceStateProvider implements ForegroundServiceStateProvider {
    @NonNull
    public final Context context;

    public ShiftForegroundServiceStateProvider(@NonNull Context context) {
        // Keeps the application context so no activity is held.
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean isForegroundServiceRunning() {
        return ShiftForegroundService.isRunning();
    }
}
