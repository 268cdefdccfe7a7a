/*
 * Holds the current configuration in a volatile field backed by the key-value store.
 * getConfiguration loads the stored JSON the first time it is needed.
 * updateAppConfigurationFromRemote fetches a new configuration, saves it, posts the old and new
 * pair through the change notifier, and passes the new one to the consumer. A failed fetch leaves
 * the stored copy in place and hands the consumer the current configuration with the status code.
 * clearConfiguration drops both the cached and the stored copy, so the next read gives an empty
 * configuration.
 */
package evlaria.configuration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import evlaria.logging.BringgLog;
import evlaria.models.configuration.Configuration;
import evlaria.models.configuration.ConfigurationConsumer;
import evlaria.storage.kvs.KeyValueStorage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The merchant configuration: the last one the server sent, kept under "configuration" so it is at
 * hand before login completes. Each new one is stored, posted as a change and handed to the
 * registry's consumers; a failed fetch hands them the current one with the status code.
 */
public class ConfigurationProvider {
    static final String TAG = "ConfigurationProvider";
    static final String KEY_CONFIGURATION = "configuration";

    @NonNull
    public final KeyValueStorage keyValueStorage;
    @NonNull
    public final ConfigurationFetcher configurationFetcher;
    @NonNull
    public final ConfigurationConsumer configurationConsumer;
    @NonNull
    public final ConfigChangeNotifier configChangeNotifier;
    /**
     * Null until the first read or save, and again after clearConfiguration. It is volatile so
     * that a save on the network thread is seen by readers on other threads.
     */
    @Nullable
    private volatile Configuration configuration;

    public ConfigurationProvider(@NonNull KeyValueStorage keyValueStorage,
                                 @NonNull ConfigurationFetcher configurationFetcher,
                                 @NonNull ConfigurationConsumer configurationConsumer,
                                 @NonNull ConfigChangeNotifier configChangeNotifier) {
        this.keyValueStorage = keyValueStorage;
        this.configurationFetcher = configurationFetcher;
        this.configurationConsumer = configurationConsumer;
        this.configChangeNotifier = configChangeNotifier;
    }

    @NonNull
    public Configuration getConfiguration() {
        // Reads the field once into a local, so a concurrent clear cannot make this method return
        // null.
        Configuration current = configuration;
        if (current == null) {
            current = getConfigFromLocalStorage();
            configuration = current;
        }
        return current;
    }

    /** The stored configuration; an empty one (every default) when none is stored. */
    @NonNull
    public Configuration getConfigFromLocalStorage() {
        String stored = keyValueStorage.getString(KEY_CONFIGURATION);
        try {
            return new Configuration(stored.isEmpty() ? new JSONObject() : new JSONObject(stored));
        } catch (JSONException e) {
            // Unreadable stored JSON is logged and also gives an empty configuration, so callers
            // always receive one.
            BringgLog.error(TAG, "stored configuration is unreadable: " + e.getMessage());
            return new Configuration(new JSONObject());
        }
    }

    public void updateAppConfigurationFromRemote() {
        configurationFetcher.fetch(new ConfigurationFetcher.Callback() {
            @Override
            public void onConfiguration(@NonNull JSONObject json) {
                // Taken before saving so the change notice carries the replaced configuration; it
                // is null when nothing has been read or saved yet, even if a configuration is
                // stored.
                Configuration previous = configuration;
                Configuration updated = saveConfiguration(json);
                // Observers are notified before the consumer, and both receive the configuration
                // that has already been stored.
                configChangeNotifier.notifyChanged(previous, updated);
                configurationConsumer.onNewConfigurationSuccess(updated);
            }

            @Override
            public void onFailed(int statusCode) {
                BringgLog.error(TAG, "configuration request failed, status=" + statusCode);
                // getConfiguration falls back to the stored copy, so the consumer gets the last
                // saved configuration or an empty one.
                configurationConsumer.onNewConfigurationFailed(statusCode, getConfiguration());
            }
        });
    }

    @NonNull
    public Configuration saveConfiguration(@NonNull JSONObject json) {
        Configuration updated = new Configuration(json);
        // Stores the raw JSON text, the same form that getConfigFromLocalStorage parses back.
        keyValueStorage.save(KEY_CONFIGURATION, json.toString());
        configuration = updated;
        return updated;
    }

    public void clearConfiguration() {
        configuration = null;
        keyValueStorage.remove(KEY_CONFIGURATION);
    }

    /**
     * After this call, a fetch already in flight neither saves nor notifies, because the fetcher
     * drops its answer.
     */
    public void clearOngoingRequests() {
        configurationFetcher.clearOngoingRequests();
    }

    @NonNull
    public LiveData<ConfigUpdate> configurationUpdateLiveData() {
        return configChangeNotifier.getUpdates();
    }
}
