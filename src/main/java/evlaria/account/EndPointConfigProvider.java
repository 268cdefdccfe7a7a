package evlaria.account;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.connection.http.models.ServerConfig;
import evlaria.providers.RegionProvider;

import org.json.JSONException;
import org.json.JSONObject;

/** Tells the HTTP layer which server to send requests to. */
public class EndPointConfigProvider {
    @NonNull
    public final RegionProvider regionProvider;
    @NonNull
    public final EnvironmentStore environmentStore;

    public EndPointConfigProvider(@NonNull RegionProvider regionProvider, @NonNull EnvironmentStore environmentStore) {
        this.regionProvider = regionProvider;
        this.environmentStore = environmentStore;
    }

    @Nullable
    public ServerConfig getSelectedServerConfig() {
        String server = environmentStore.getSelectedServer();
        return server == null ? null : new ServerConfig(server);
    }

    public void setSelectedServerConfig(@NonNull ServerConfig serverConfig) {
        environmentStore.saveSelectedServer(serverConfig.getUrl());
    }

    @NonNull
    public String getRegion() {
        return regionProvider.getRegion();
    }

    /** True when the fetched endpoint list names the region. */
    public boolean hasRegion(@NonNull String region) {
        String file = environmentStore.getEndPointConfigFile();
        try {
            return !file.isEmpty() && new JSONObject(file).has(region);
        } catch (JSONException e) {
            return false;
        }
    }
}
