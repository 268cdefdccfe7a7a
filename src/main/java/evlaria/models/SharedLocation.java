package evlaria.models;

import androidx.annotation.NonNull;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A tracking link shared with the customer of a task: "id", "uuid", "way_point_id".
 */
public class SharedLocation implements Serializable {

    private final long id;
    @NonNull
    private final String uuid;
    private final long wayPointId;

    public SharedLocation(@NonNull JSONObject json) {
        id = json.optLong("id");
        uuid = json.optString("uuid");
        wayPointId = json.optLong("way_point_id");
    }

    public long getId() {
        return id;
    }
}
