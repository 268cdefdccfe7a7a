/*
 * Wraps each previous and current configuration pair in a ConfigUpdate and posts it to a single
 * LiveData, which observers read through getUpdates.
 */
package evlaria.configuration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import evlaria.models.configuration.Configuration;

/** Posts each configuration that replaces the current one to the app's observers. */
public class ConfigChangeNotifier {
    @NonNull
    private final MutableLiveData<ConfigUpdate> updates = new MutableLiveData<>();

    public void notifyChanged(@Nullable Configuration previous, @NonNull Configuration current) {
        // postValue lets any thread report a change; if several changes are posted before the main
        // thread runs, observers see only the last one.
        updates.postValue(new ConfigUpdate(previous, current));
    }

    @NonNull
    public LiveData<ConfigUpdate> getUpdates() {
        return updates;
    }
}
