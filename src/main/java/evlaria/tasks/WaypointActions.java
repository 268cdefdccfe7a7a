package evlaria.tasks;

import androidx.annotation.NonNull;

import evlaria.content.ResultCallback;
import evlaria.models.tasks.Task;

/** Arriving at and leaving a task's waypoint; a null result means it was not done. */
public interface WaypointActions {
    void checkIn(long taskId, long wayPointId, @NonNull ResultCallback<Task> callback);

    void checkOut(long taskId, long wayPointId, @NonNull ResultCallback<Task> callback);
}
