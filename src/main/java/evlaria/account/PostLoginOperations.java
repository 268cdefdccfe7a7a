/*
 * Holds the work that follows a successful login. UserAccount runs it on the main thread after the
 * credential listener has the new tokens and the user is saved, just before the login callback
 * fires.
 */
package evlaria.account;

import androidx.annotation.NonNull;

import evlaria.configuration.ConfigurationProvider;
import evlaria.configuration.resources.ResourcesRepository;
import evlaria.providers.ConfigProvider;

/** What follows a login: the new user's merchant texts are fetched. */
public class PostLoginOperations {
    @NonNull
    public final ConfigurationProvider configurationProvider;
    @NonNull
    public final ConfigProvider configProvider;
    @NonNull
    public final ResourcesRepository resourcesRepository;

    public PostLoginOperations(@NonNull ConfigurationProvider configurationProvider, @NonNull ConfigProvider configProvider,
                               @NonNull ResourcesRepository resourcesRepository) {
        this.configurationProvider = configurationProvider;
        this.configProvider = configProvider;
        this.resourcesRepository = resourcesRepository;
    }

    /**
     * Runs once per successful login; token refresh does not call it.
     */
    public void run() {
        resourcesRepository.refresh();
    }
}
