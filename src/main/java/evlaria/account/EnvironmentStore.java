package evlaria.account;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.storage.kvs.KeyValueStorage;

/**
 * The stored endpoint settings. The selected server is the base URL every API request goes to; it
 * is kept across logouts, like the environment, the region and the fetched endpoint list. The
 * values are held in memory too, so persist() writes them again after the store was wiped.
 */
public class EnvironmentStore {
    public static final String KEY_SELECTED_SERVER = "selected_server";
    static final String KEY_ENVIRONMENT = "environment";
    static final String KEY_REGION = "environment_region";
    static final String KEY_ENDPOINTS = "endpoint_config_file";

    @NonNull
    public final KeyValueStorage keyValueStorage;
    @NonNull
    private String environment;
    @NonNull
    private String region;
    @NonNull
    private String selectedServer;

    public EnvironmentStore(@NonNull KeyValueStorage keyValueStorage) {
        this.keyValueStorage = keyValueStorage;
        this.environment = keyValueStorage.getString(KEY_ENVIRONMENT);
        this.region = keyValueStorage.getString(KEY_REGION);
        this.selectedServer = keyValueStorage.getString(KEY_SELECTED_SERVER);
    }

    /** The selected server's base URL, or null when none was selected. */
    @Nullable
    public synchronized String getSelectedServer() {
        return selectedServer.isEmpty() ? null : selectedServer;
    }

    public synchronized void saveSelectedServer(@NonNull String serverUrl) {
        selectedServer = serverUrl;
        keyValueStorage.save(KEY_SELECTED_SERVER, serverUrl);
    }

    /** The url of the environment's endpoint list, "" when none was chosen. */
    @NonNull
    public synchronized String getEnvironment() {
        return environment;
    }

    public synchronized void setEnvironment(@NonNull String environment) {
        this.environment = environment;
        keyValueStorage.save(KEY_ENVIRONMENT, environment);
    }

    @NonNull
    public synchronized String getRegion() {
        return region;
    }

    public synchronized void setRegion(@NonNull String region) {
        this.region = region;
        keyValueStorage.save(KEY_REGION, region);
    }

    /** The endpoint list as fetched: a JSON object of region to server url. */
    @NonNull
    public String getEndPointConfigFile() {
        return keyValueStorage.getString(KEY_ENDPOINTS);
    }

    public void setEndPointConfigFile(@NonNull String endpoints) {
        keyValueStorage.save(KEY_ENDPOINTS, endpoints);
    }

    public synchronized void persist() {
        keyValueStorage.save(KEY_ENVIRONMENT, environment);
        keyValueStorage.save(KEY_REGION, region);
        keyValueStorage.save(KEY_SELECTED_SERVER, selectedServer);
    }
}
