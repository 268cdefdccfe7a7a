/*
 * Immutable value read once from a JSON object; equality and hash use only the id, so items with
 * different serials or names but the same id compare equal.
 */
package evlaria.content.floating_inventory;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/** An item the driver carries outside any task, known by its serial. */
public class FloatingInventoryItem {
    private final long id;
    @NonNull
    private final String serial;
    @NonNull
    private final String name;

    /** Reads "id", "serial" and "name". */
    public FloatingInventoryItem(@NonNull JSONObject json) {
        // optLong and optString fall back to defaults instead of throwing, so a partial object
        // still builds an item, and two items that both lack an id compare equal.
        id = json.optLong("id");
        serial = json.optString("serial");
        name = json.optString("name");
    }

    public long getId() {
        return id;
    }

    @NonNull
    public String getSerial() {
        return serial;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FloatingInventoryItem && ((FloatingInventoryItem) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
