package evlaria.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

/**
 * An inventory item as the driver filled it in a form: its values by key.
 */
public class InventoryBuilder {
    @NonNull
    private final JsonObject json;

    private InventoryBuilder(@NonNull JsonObject json) {
        this.json = json;
    }

    /** Null when the values do not say which task and waypoint the item is of. */
    @Nullable
    public static InventoryBuilder fromJson(@NonNull JsonObject json) {
        if (!json.has("task_id") || !json.has("way_point_id")) {
            return null;
        }
        return new InventoryBuilder(json.deepCopy());
    }

    public long getTaskId() {
        return json.get("task_id").getAsLong();
    }

    public long getWayPointId() {
        return json.get("way_point_id").getAsLong();
    }

    /** The existing item's id; 0 for a new item. */
    public long getId() {
        return json.has("id") ? json.get("id").getAsLong() : 0;
    }

    @NonNull
    public JsonObject toJson() {
        return json.deepCopy();
    }
}
