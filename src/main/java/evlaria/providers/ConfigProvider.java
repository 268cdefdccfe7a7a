package evlaria.providers;

import androidx.annotation.NonNull;

import evlaria.models.configuration.Configuration;

/** The configuration in force. */
public interface ConfigProvider {
    @NonNull
    Configuration getConfiguration();
}
