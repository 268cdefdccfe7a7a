package evlaria.models;

import androidx.annotation.NonNull;

import evlaria.util.TimeUtil;

import org.json.JSONObject;

/**
 * A block of working time the driver can join, starting at "start_time" (server date).
 */
public class DeliveryBlock {

    private final long startMs;

    public DeliveryBlock(@NonNull JSONObject json) {
        startMs = TimeUtil.getTimeFromServerDateString(json.optString("start_time"));
    }

    public long getStartMs() {
        return startMs;
    }
}
