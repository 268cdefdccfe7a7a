package evlaria.location.geofence;

/** Given by the host app to follow the driver's tasks without touching the screen. */
public interface HandsFreeInteraction {
    void onTaskStarted(long taskId);
}
