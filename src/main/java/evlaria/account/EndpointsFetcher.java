package evlaria.account;

import androidx.annotation.NonNull;

import evlaria.SDKExecutors;
import evlaria.connection.http.api.EndpointsApiProvider;
import evlaria.logging.BringgLog;
import evlaria.logging.LogTag;

/**
 * Refreshes the endpoint list of the chosen environment on the network executor, then tells the
 * listener. A failed fetch keeps the stored list, and the listener is told all the same.
 */
public class EndpointsFetcher {
    @NonNull
    public final EndpointsApiProvider apiProvider;
    @NonNull
    public final EnvironmentStore environmentStore;
    @NonNull
    public final SDKExecutors executors;

    public EndpointsFetcher(@NonNull EndpointsApiProvider apiProvider, @NonNull EnvironmentStore environmentStore,
                            @NonNull SDKExecutors executors) {
        this.apiProvider = apiProvider;
        this.environmentStore = environmentStore;
        this.executors = executors;
    }

    public void refreshEndpoints(@NonNull EndPointChangeListener listener) {
        executors.network().execute(() -> {
            String environment = environmentStore.getEnvironmentUrl();
            if (!environment.isEmpty()) {
                String endpoints = apiProvider.fetchEndpoints(environment);
                if (endpoints != null) {
                    environmentStore.setEndPointConfigFile(endpoints);
                } else {
                    BringgLog.warn(LogTag.LOGIN, "endpoints refresh failed, keeping the stored list");
                }
            }
            listener.onEndpointSaved();
        });
    }
}
