package evlaria.account;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.storage.kvs.KeyValueStorage;

/**
 * The stored endpoint settings. The selected server is the base URL every API request goes to; it
 * is kept across logouts.
 */
public class EnvironmentStore {
    public static final String KEY_SELECTED_SERVER = "selected_server";

    @NonNull
    public final KeyValueStorage keyValueStorage;

    public EnvironmentStore(@NonNull KeyValueStorage keyValueStorage) {
        this.keyValueStorage = keyValueStorage;
    }

    /** The selected server's base URL, or null when none was selected. */
    @Nullable
    public String getSelectedServer() {
        String server = keyValueStorage.getString(KEY_SELECTED_SERVER);
        return server.isEmpty() ? null : server;
    }

    public void saveSelectedServer(@NonNull String serverUrl) {
        keyValueStorage.save(KEY_SELECTED_SERVER, serverUrl);
    }
}
