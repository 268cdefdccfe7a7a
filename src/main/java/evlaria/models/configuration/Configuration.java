package evlaria.models.configuration;

import androidx.annotation.NonNull;

/** The driver's configuration from the server. */
public class Configuration {
    @NonNull
    public final RapidSosConfig rapidSosConfig;

    public Configuration(@NonNull RapidSosConfig rapidSosConfig) {
        this.rapidSosConfig = rapidSosConfig;
    }

    @NonNull
    public RapidSosConfig getRapidSosConfig() {
        return rapidSosConfig;
    }
}
