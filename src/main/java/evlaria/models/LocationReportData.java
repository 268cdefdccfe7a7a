/*
 * Pairs an Android location fix with the ids of the tasks started at that moment and turns them
 * into a compact JSON object for reporting.
 */
package evlaria.models;

import android.location.Location;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** One fix of the driver, with the tasks started at the time, as it is reported. */
public class LocationReportData {
    @NonNull
    public final Location location;
    @NonNull
    public final long[] startedTaskIds;

    public LocationReportData(@NonNull Location location, @NonNull long[] startedTaskIds) {
        this.location = location;
        this.startedTaskIds = startedTaskIds;
    }

    @NonNull
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("lat", location.getLatitude());
        json.addProperty("lng", location.getLongitude());
        // Short keys: "a" holds the accuracy in meters and "t" holds the fix time in milliseconds
        // since the epoch.
        json.addProperty("a", location.getAccuracy());
        json.addProperty("t", location.getTime());
        // When the fix has no speed, the key is left out entirely instead of being sent as 0.
        if (location.hasSpeed()) {
            json.addProperty("speed", location.getSpeed());
        }
        JsonArray tasks = new JsonArray();
        for (long taskId : startedTaskIds) {
            // Task ids keep the order of the array.
            tasks.add(taskId);
        }
        json.add("task_ids", tasks);
        return json;
    }
}
