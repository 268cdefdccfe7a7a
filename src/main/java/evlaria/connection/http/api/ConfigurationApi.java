package evlaria.connection.http.api;

import androidx.annotation.NonNull;

import evlaria.connection.http.callbacks.ResponseCallback;

/** The merchant configuration call: the body holds it under "configuration". */
public interface ConfigurationApi {
    String PATH_CONFIGURATION = "/configuration";

    void getConfiguration(@NonNull ResponseCallback callback);
}
