package evlaria.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.connection.http.models.WrappedResponse;

/**
 * A response together with the API path it answers and the key under which a success body holds
 * its result (null when the whole body is the result).
 */
public class ResponseData {
    @Nullable
    public final WrappedResponse response;
    @NonNull
    public final String path;
    @Nullable
    public final String key;

    public ResponseData(@Nullable WrappedResponse response, @NonNull String path, @Nullable String key) {
        this.response = response;
        this.path = path;
        this.key = key;
    }

    @Nullable
    public WrappedResponse getResponse() {
        return response;
    }

    @NonNull
    public String getPath() {
        return path;
    }

    @Nullable
    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "ResponseData{path=" + path + ", key=" + key + ", response=" + response + "}";
    }
}
