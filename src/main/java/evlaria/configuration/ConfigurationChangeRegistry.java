/*
 * Relays configuration results to every registered consumer. It is itself a ConfigurationConsumer,
 * so a producer calls it once and each registered consumer receives the same call. Both result
 * callbacks are re-posted to the main-thread executor, so consumers run on that thread wherever
 * the result arrived.
 */
package evlaria.configuration;

import androidx.annotation.NonNull;
import androidx.collection.ArraySet;

import evlaria.SDKExecutors;
import evlaria.account.LoginStateProvider;
import evlaria.models.configuration.Configuration;
import evlaria.models.configuration.ConfigurationConsumer;

public class ConfigurationChangeRegistry implements ConfigurationConsumer, ConfigurationChangedRegistrable {

    @NonNull
    public final SDKExecutors executors;

    @NonNull
    public final LoginStateProvider loginStateProvider;

    /**
     * Set semantics mean that registering a consumer twice keeps one entry, so it is called once
     * per result.
     */
    public ArraySet<ConfigurationConsumer> consumers = new ArraySet<>();


    public ConfigurationChangeRegistry(@NonNull LoginStateProvider loginStateProvider,
                                       @NonNull SDKExecutors executors) {
        this.loginStateProvider = loginStateProvider;
        this.executors = executors;
    }

    @Override
    public void onNewConfigurationFailed(int statusCode, Configuration cachedConfiguration) {
        // The loop runs later on the main thread, so it sees the set as it is then, not as it was
        // when the result arrived.
        executors.mainThread().execute(() -> {
            for (ConfigurationConsumer consumer : consumers) {
                consumer.onNewConfigurationFailed(statusCode, cachedConfiguration);
            }
        });

    }

    @Override
    public void onNewConfigurationSuccess(@NonNull Configuration configuration) {
        executors.mainThread().execute(() -> {
            for (ConfigurationConsumer consumer : consumers) {
                consumer.onNewConfigurationSuccess(configuration);
            }
        });
    }

    @Override
    public void register(@NonNull ConfigurationConsumer consumer) {
        consumers.add(consumer);
    }

    @Override
    public void unregister(@NonNull ConfigurationConsumer consumer) {
        consumers.remove(consumer);
    }
}
