package evlaria.connection.realtime.api;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/** Waypoint changes the server pushes. */
public interface RemoteWaypointEventHandler {
    void onWaypointUpdated(long taskId, @NonNull JSONObject waypoint);
}
