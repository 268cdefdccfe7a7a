package evlaria.account;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.connection.http.models.EnvironmentConfig;
import evlaria.connection.http.models.ServerConfig;
import evlaria.providers.RegionProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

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

    /** The servers to choose from. While none is selected, the first of them is. */
    public void setServerList(@NonNull Collection<ServerConfig> servers) {
        if (environmentStore.getSelectedServer() == null && !servers.isEmpty()) {
            setSelectedServerConfig(servers.iterator().next());
        }
    }

    @NonNull
    public EnvironmentConfig getEnvironmentConfig() {
        return new EnvironmentConfig(environmentStore.getEnvironment(), environmentStore.getEnvironmentUrl(),
                getRegion(), environmentStore.getSelectedServer());
    }

    @NonNull
    public String getRegion() {
        return regionProvider.getRegion();
    }

    /** The region's server url in the fetched endpoint list, null when the list does not name it. */
    @Nullable
    public String getRegionServerUrl(@NonNull String region) {
        String file = environmentStore.getEndPointConfigFile();
        try {
            return file.isEmpty() ? null : new JSONObject(file).optString(region, null);
        } catch (JSONException e) {
            return null;
        }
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
