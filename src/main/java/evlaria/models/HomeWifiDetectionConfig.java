/*
 * Reads the home Wi-Fi settings once from an optional JSON object; a null object or missing keys
 * give a disabled config with no SSIDs.
 */
package evlaria.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wi-Fi networks that mark a home: "enabled" and the "ssids" list. A missing config is disabled.
 */
public class HomeWifiDetectionConfig {

    private final boolean enabled;
    @NonNull
    private final List<String> ssids = new ArrayList<>();

    public HomeWifiDetectionConfig(@Nullable JSONObject json) {
        enabled = json != null && json.optBoolean("enabled", false);
        JSONArray array = json == null ? null : json.optJSONArray("ssids");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // optString turns entries that are not strings into text instead of skipping them.
                ssids.add(array.optString(i));
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    @NonNull
    public List<String> getSsids() {
        // Returns the live list, so changes made by a caller show in later calls.
        return ssids;
    }
}
