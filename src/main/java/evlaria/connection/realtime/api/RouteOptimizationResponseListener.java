package evlaria.connection.realtime.api;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/** Gets the result of a route optimization the server worked out. */
public interface RouteOptimizationResponseListener {
    void onRouteOptimizationResult(@NonNull JSONObject result);
}
