package evlaria.configuration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.models.configuration.Configuration;

/** A configuration that replaced another (none before the first one). */
public class ConfigUpdate {
    @Nullable
    public final Configuration previous;
    @NonNull
    public final Configuration current;

    public ConfigUpdate(@Nullable Configuration previous, @NonNull Configuration current) {
        this.previous = previous;
        this.current = current;
    }
}
