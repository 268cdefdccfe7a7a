package evlaria.connection.realtime.api;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/** Told of each event the server pushes over the realtime connection. */
public interface RealTimeEventCallback {
    void onRealTimeEvent(@NonNull String eventName, @NonNull JSONObject data);
}
