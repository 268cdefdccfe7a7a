/*
 * Supplies the app's current configuration; the returned object is never null.
 */
package evlaria.providers;

import androidx.annotation.NonNull;

import evlaria.models.configuration.Configuration;

public interface ConfigProvider {
    @NonNull
    Configuration getConfiguration();
}
