package evlaria.providers;

/** Whether the shift's foreground service is running. */
public interface ForegroundServiceStateProvider {
    boolean isForegroundServiceRunning();
}
