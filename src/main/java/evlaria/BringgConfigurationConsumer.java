/*
 * Listens for configuration results. On a successful one it compares the configuration's resources
 * version with the repository's and refreshes the texts when they differ and a user is logged in.
 * Failed results change nothing, so the stored texts stay in place.
 */
package evlaria;

import androidx.annotation.NonNull;

import evlaria.account.LoginStateProvider;
import evlaria.configuration.resources.ResourcesRepository;
import evlaria.models.configuration.Configuration;
import evlaria.models.configuration.ConfigurationConsumer;

/** Fetches the merchant's texts again when a new configuration names another version of them. */
public class BringgConfigurationConsumer implements ConfigurationConsumer {
    @NonNull
    public final LoginStateProvider loginStateProvider;
    @NonNull
    public final ResourcesRepository resourcesRepository;

    public BringgConfigurationConsumer(@NonNull LoginStateProvider loginStateProvider,
                                       @NonNull ResourcesRepository resourcesRepository) {
        this.loginStateProvider = loginStateProvider;
        this.resourcesRepository = resourcesRepository;
    }

    @Override
    public void onNewConfigurationSuccess(@NonNull Configuration configuration) {
        // Both must hold; for example, configuration version 4 against repository version 3
        // refreshes only while logged in, and equal versions never refresh.
        if (loginStateProvider.isLoggedIn() && configuration.getResourcesVersion() != resourcesRepository.getVersion()) {
            resourcesRepository.refresh();
        }
    }

    @Override
    public void onNewConfigurationFailed(int statusCode, Configuration cachedConfiguration) {
    }
}
