package evlaria.account;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.connection.http.models.ServerConfig;
import evlaria.providers.RegionProvider;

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
}
