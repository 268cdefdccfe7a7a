package evlaria.connection.http.models;

import com.google.gson.JsonObject;

/** Where the driver was when the emergency was reported: a location fix and its time. */
public class RapidSOSParams {
    public final double lat;
    public final double lng;
    public final float accuracy;
    public final long time;

    public RapidSOSParams(double lat, double lng, float accuracy, long time) {
        this.lat = lat;
        this.lng = lng;
        this.accuracy = accuracy;
        this.time = time;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("lat", lat);
        json.addProperty("lng", lng);
        json.addProperty("accuracy", accuracy);
        json.addProperty("time", time);
        return json;
    }
}
