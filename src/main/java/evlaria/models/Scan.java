package evlaria.models;

import androidx.annotation.NonNull;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A barcode scan on a task: "id", "scan_string", "way_point_id" as the server lists it, or a new
 * scan to report with its inventory and action. Ids of 0 are not set.
 */
public class Scan implements Serializable {

    public final long id;
    public final long taskId;
    public final long waypointId;
    @NonNull
    public final String scanString;
    public final boolean isManual;
    public final long inventoryId;
    public final long taskInventoryId;
    public final long actionId;

    public Scan(@NonNull JSONObject json) {
        this(json.optLong("id"), json.optLong("task_id"), json.optLong("way_point_id"),
                json.optString("scan_string"), json.optBoolean("manual_scan"), json.optLong("inventory_id"),
                json.optLong("task_inventory_id"), json.optLong("action_id"));
    }

    public Scan(long taskId, long waypointId, @NonNull String scanString, boolean isManual, long inventoryId,
                long taskInventoryId, long actionId) {
        this(0, taskId, waypointId, scanString, isManual, inventoryId, taskInventoryId, actionId);
    }

    private Scan(long id, long taskId, long waypointId, @NonNull String scanString, boolean isManual,
                 long inventoryId, long taskInventoryId, long actionId) {
        this.id = id;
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

    public long getWayPointId() {
        return waypointId;
    }

    public long getActionId() {
        return actionId;
    }
}
