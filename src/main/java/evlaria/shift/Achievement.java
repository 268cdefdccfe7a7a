package evlaria.shift;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * A goal the driver reached on the shift, from the shift answer's "achievements": "id", "title",
 * "value".
 */
public class Achievement {

    public final long id;
    @NonNull
    public final String title;
    @NonNull
    public final String value;

    public Achievement(@NonNull JSONObject json) {
        id = json.optLong("id");
        title = json.optString("title");
        value = json.optString("value");
    }
}
