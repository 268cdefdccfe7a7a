package evlaria.models;

import androidx.annotation.NonNull;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A barcode scan reported on a task. A new scan to report also carries its task, whether it was typed in, and its inventory and action (0 when not set).
 */
public class Scan implements Serializable {

    private final long id;
    @NonNull
    public final String scanString;
    public final long waypointId;
    public final long taskId;
    public final boolean isManual;
    public final long inventoryId;
    public final long taskInventoryId;
    private final long actionId;

    public Scan(@NonNull JSONObject json) {
        id = json.optLong("id");
        scanString = json.optString("scan_string");
        waypointId = json.optLong("way_point_id");
        taskId = 0;
        isManual = false;
        inventoryId = 0;
        taskInventoryId = 0;
        actionId = 0;
    }

    public Scan(long taskId, long waypointId, @NonNull String scanString, boolean isManual, long inventoryId,
                long taskInventoryId, long actionId) {
        this.id = 0;
        this.taskId = taskId;
        this.waypointId = waypointId;
        this.scanString = scanString;
        this.isManual = isManual;
        this.inventoryId = inventoryId;
        this.taskInventoryId = taskInventoryId;
        this.actionId = actionId;
    }

    public long getId() {
        return id;
    }

    @NonNull
    public String getScanString() {
        return scanString;
    }

    public long getActionId() {
        return actionId;
    }
}
