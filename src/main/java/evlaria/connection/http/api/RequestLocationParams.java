package evlaria.connection.http.api;

import android.location.Location;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import evlaria.controllers.LastLocationProvider;

/** The device's last known position, added to the requests that carry a JSON body. */
public class RequestLocationParams {
    @NonNull
    public final LastLocationProvider lastLocationProvider;

    public RequestLocationParams(@NonNull LastLocationProvider lastLocationProvider) {
        this.lastLocationProvider = lastLocationProvider;
    }

    /** Adds "lat" and "lng" unless there is no fix or the params already have a position. */
    public void addTo(@NonNull JsonObject params) {
        Location location = lastLocationProvider.getLastLocation();
        if (location == null || params.has("lat")) {
            return;
        }
        params.addProperty("lat", location.getLatitude());
        params.addProperty("lng", location.getLongitude());
    }
}
