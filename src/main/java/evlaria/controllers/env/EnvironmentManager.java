/*
 * Keeps the region in the environment store and pushes each new one to the registered listeners.
 */
package evlaria.controllers.env;

import androidx.annotation.NonNull;

import evlaria.account.EndPointConfigProvider;
import evlaria.account.EnvironmentStore;
import evlaria.providers.RegionProvider;

import java.util.concurrent.CopyOnWriteArrayList;

/** Switches the region and tells the HTTP executor and the realtime connection. */
public class EnvironmentManager implements RegionProvider {
    @NonNull
    public final EnvironmentStore environmentStore;
    @NonNull
    public final EndPointConfigProvider endPointConfigProvider;
    /**
     * Copy-on-write, so setRegion iterates a snapshot even while listeners are being added.
     */
    private final CopyOnWriteArrayList<RegionChangeListener> listeners = new CopyOnWriteArrayList<>();

    public EnvironmentManager(@NonNull EnvironmentStore environmentStore, @NonNull EndPointConfigProvider endPointConfigProvider) {
        this.environmentStore = environmentStore;
        this.endPointConfigProvider = endPointConfigProvider;
    }

    @NonNull
    @Override
    public String getRegion() {
        return environmentStore.getRegion();
    }

    /** "local" and the regions of the endpoint list are known. */
    public boolean isKnownRegion(@NonNull String region) {
        // "local" is accepted without consulting the endpoint list.
        return "local".equals(region) || endPointConfigProvider.hasRegion(region);
    }

    public void setRegion(@NonNull String region) {
        // Stored before listeners run, so a listener calling getRegion sees the new value. No
        // check against isKnownRegion or the current region is made here, and setting the same
        // region notifies again.
        environmentStore.setRegion(region);
        for (RegionChangeListener listener : listeners) {
            listener.onRegionChanged(region);
        }
    }

    public void addRegionChangeListener(@NonNull RegionChangeListener listener) {
        // addIfAbsent registers each listener at most once.
        listeners.addIfAbsent(listener);
    }
}
