package evlaria.configuration;

import androidx.annotation.NonNull;

import evlaria.models.configuration.ConfigurationConsumer;

/**
 * Keeps the consumers told about configuration changes.
 */
public interface ConfigurationChangedRegistrable {

    void register(@NonNull ConfigurationConsumer consumer);

    void unregister(@NonNull ConfigurationConsumer consumer);
}
