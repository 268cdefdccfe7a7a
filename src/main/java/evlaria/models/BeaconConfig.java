/*
 * Parses a home-beacon config from JSON into an enabled flag and an ordered list of beacon ids,
 * with value equality over both.
 */
package evlaria.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Beacons that mark a home: "enabled" and the "beacon_ids" list. A missing config is disabled.
 */
public class BeaconConfig {

    private final boolean enabled;
    @NonNull
    private final List<String> beaconIds = new ArrayList<>();

    public BeaconConfig(@Nullable JSONObject json) {
        // A null JSON or a missing key leaves the config disabled.
        enabled = json != null && json.optBoolean("enabled", false);
        JSONArray ids = json == null ? null : json.optJSONArray("beacon_ids");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                // optString gives one entry per array element, turning non-string values into
                // text; order and duplicates are kept.
                beaconIds.add(ids.optString(i));
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    @NonNull
    public List<String> getBeaconIds() {
        // Returns the internal list itself, so changes made through it alter this config and its
        // equality.
        return beaconIds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BeaconConfig that = (BeaconConfig) o;
        // List equality depends on order: the same ids in another order make configs unequal.
        return enabled == that.enabled && beaconIds.equals(that.beaconIds);
    }

    @Override
    public int hashCode() {
        return Objects.hash(enabled, beaconIds);
    }
}
