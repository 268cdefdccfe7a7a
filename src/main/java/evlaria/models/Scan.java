package evlaria.models;

import androidx.annotation.NonNull;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A barcode scan reported on a task: "id", "scan_string", "way_point_id".
 */
public class Scan implements Serializable {

    private final long id;
    @NonNull
    private final String scanString;
    private final long wayPointId;

    public Scan(@NonNull JSONObject json) {
        id = json.optLong("id");
        scanString = json.optString("scan_string");
        wayPointId = json.optLong("way_point_id");
    }

    public long getId() {
        return id;
    }

    @NonNull
    public String getScanString() {
        return scanString;
    }

    public long getWayPointId() {
        return wayPointId;
    }
}
