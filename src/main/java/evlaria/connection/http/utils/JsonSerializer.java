package evlaria.connection.http.utils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Map;

public final class JsonSerializer {
    private static final Gson GSON = new Gson();

    private JsonSerializer() {
    }

    /** Each entry becomes a property of its value's JSON type (string, number, boolean). */
    @NonNull
    public static JsonObject fromMap(@NonNull Map<String, ?> map) {
        return GSON.toJsonTree(map).getAsJsonObject();
    }
}
