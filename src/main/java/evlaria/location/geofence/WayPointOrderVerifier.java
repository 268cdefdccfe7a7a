package evlaria.location.geofence;

import androidx.annotation.NonNull;

import evlaria.connection.http.api.ApiManager;
import evlaria.providers.ConfigProvider;

/** Checks that the driver works the waypoints of a task in their order, with the geofences kept. */
public class WayPointOrderVerifier {
    @NonNull
    public final ConfigProvider configProvider;
    @NonNull
    public final BringgGeofenceProvider geofenceProvider;
    @NonNull
    public final ApiManager apiManager;

    public WayPointOrderVerifier(@NonNull ConfigProvider configProvider, @NonNull BringgGeofenceProvider geofenceProvider,
                                 @NonNull ApiManager apiManager) {
        this.configProvider = configProvider;
        this.geofenceProvider = geofenceProvider;
        this.apiManager = apiManager;
    }
}
