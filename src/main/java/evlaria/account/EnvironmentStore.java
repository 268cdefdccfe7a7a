package evlaria.account;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.connection.enums.BringgEnvironment;
import evlaria.connection.http.models.EnvironmentConfig;
import evlaria.storage.kvs.KeyValueStorage;

/**
 * The stored endpoint settings. The selected server is the base URL every API request goes to; it
 * is kept across logouts, like the environment, the region and the fetched endpoint list. The
 * values are held in memory too, so persist() writes them again after the store was wiped.
 */
public class EnvironmentStore {
    public static final String KEY_SELECTED_SERVER = "selected_server";
    static final String KEY_ENVIRONMENT = "environment";
    static final String KEY_ENVIRONMENT_URL = "environment_url";
    static final String KEY_REGION = "environment_region";
    static final String KEY_ENDPOINTS = "endpoint_config_file";

    @NonNull
    public final KeyValueStorage keyValueStorage;
    @NonNull
    private BringgEnvironment environment;
    @NonNull
    private String environmentUrl;
    @NonNull
    private String region;
    @NonNull
    private String selectedServer;

    public EnvironmentStore(@NonNull KeyValueStorage keyValueStorage) {
        this.keyValueStorage = keyValueStorage;
        String stored = keyValueStorage.getString(KEY_ENVIRONMENT);
        this.environment = stored.isEmpty() ? BringgEnvironment.PRODUCTION : BringgEnvironment.valueOf(stored);
        this.environmentUrl = keyValueStorage.getString(KEY_ENVIRONMENT_URL);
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

    @NonNull
    public synchronized BringgEnvironment getEnvironment() {
        return environment;
    }

    /** Another environment has another endpoint list: its url and the fetched list are dropped. */
    public synchronized void saveEnvironment(@NonNull BringgEnvironment environment) {
        if (environment != this.environment) {
            setEnvironmentUrl("");
            setEndPointConfigFile("");
        }
        this.environment = environment;
        keyValueStorage.save(KEY_ENVIRONMENT, environment.name());
    }

    /** The url of the environment's endpoint list, "" when none was chosen. */
    @NonNull
    public synchronized String getEnvironmentUrl() {
        return environmentUrl;
    }

    public synchronized void setEnvironmentUrl(@NonNull String environmentUrl) {
        this.environmentUrl = environmentUrl;
        keyValueStorage.save(KEY_ENVIRONMENT_URL, environmentUrl);
    }

    /** The settings of the environment when it is the one in use, null otherwise. */
    @Nullable
    public synchronized EnvironmentConfig getEnvironmentConfig(@NonNull BringgEnvironment environment) {
        return environment == this.environment ? new EnvironmentConfig(environment, environmentUrl, region, getSelectedServer()) : null;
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
        keyValueStorage.save(KEY_ENVIRONMENT, environment.name());
        keyValueStorage.save(KEY_ENVIRONMENT_URL, environmentUrl);
        keyValueStorage.save(KEY_REGION, region);
        keyValueStorage.save(KEY_SELECTED_SERVER, selectedServer);
    }
}
