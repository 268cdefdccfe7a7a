/*
 * Keeps the merchant's texts as one JSON string, and their version as a long, in the key-value
 * store. refresh fetches both through the API manager on the network executor and writes the texts
 * before the version. getString parses the stored string on every call and looks the key up. A
 * failed fetch writes nothing, so lookups keep answering from the last stored texts.
 */
package evlaria.configuration.resources;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.SDKExecutors;
import evlaria.connection.http.api.ApiManager;
import evlaria.logging.BringgLog;
import evlaria.storage.kvs.KeyValueStorage;

import org.json.JSONException;
import org.json.JSONObject;

/** Fetches the merchant's texts from the server and keeps them, with their version, in the key-value store. */
public class ResourcesRepository implements ResourceProvider {
    public static final String TAG = "ResourcesRepository";
    static final String KEY_RESOURCES = "resources";
    static final String KEY_RESOURCES_VERSION = "resources_version";

    @NonNull
    public final Context context;
    @NonNull
    public final SDKExecutors executors;
    @NonNull
    public final KeyValueStorage keyValueStorage;
    @NonNull
    public final ApiManager apiManager;

    public ResourcesRepository(@NonNull Context context, @NonNull SDKExecutors executors,
                               @NonNull KeyValueStorage keyValueStorage, @NonNull ApiManager apiManager) {
        this.context = context;
        this.executors = executors;
        this.keyValueStorage = keyValueStorage;
        this.apiManager = apiManager;
    }

    @Nullable
    @Override
    public String getString(@NonNull String key) {
        // Parses on each call, so a refresh shows at the next lookup with no cache to clear.
        String stored = keyValueStorage.getString(KEY_RESOURCES);
        try {
            // Null when nothing is stored, when the key is missing, or when the stored text is not
            // valid JSON.
            return stored.isEmpty() ? null : new JSONObject(stored).optString(key, null);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The version of the stored texts, 0 when none are stored. */
    public long getVersion() {
        return keyValueStorage.getLong(KEY_RESOURCES_VERSION);
    }

    /** Fetches the texts on the network executor; a failed fetch keeps the stored ones. */
    public void refresh() {
        executors.network().execute(() -> {
            JSONObject json = apiManager.getResources();
            // getResources returns the whole answer, so the texts and their version both come from
            // it.
            JSONObject resources = json == null ? null : json.optJSONObject("resources");
            if (resources == null) {
                BringgLog.warn(TAG, "resources refresh failed, keeping the stored ones");
                return;
            }
            keyValueStorage.save(KEY_RESOURCES, resources.toString());
            // A missing version is stored as 0.
            keyValueStorage.save(KEY_RESOURCES_VERSION, json.optLong("version"));
        });
    }
}
