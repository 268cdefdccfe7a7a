package evlaria.connection.http.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.connection.enums.BringgEnvironment;

/**
 * The endpoint settings of an environment: where its endpoint list is read from, the region in
 * use and the server requests go to.
 */
public class EnvironmentConfig {
    @NonNull
    public final BringgEnvironment environment;
    @NonNull
    public final String endpointsUrl;
    @NonNull
    public final String region;
    @Nullable
    public final String serverUrl;

    public EnvironmentConfig(@NonNull BringgEnvironment environment, @NonNull String endpointsUrl,
                             @NonNull String region, @Nullable String serverUrl) {
        this.environment = environment;
        this.endpointsUrl = endpointsUrl;
        this.region = region;
        this.serverUrl = serverUrl;
    }

    @Override
    public String toString() {
        return "EnvironmentConfig{environment=" + environment + ", endpointsUrl=" + endpointsUrl + ", region=" + region
                + ", serverUrl=" + serverUrl + "}";
    }
}
