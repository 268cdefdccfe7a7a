package evlaria.connection.http.callbacks;

import androidx.annotation.NonNull;

import evlaria.connection.http.models.WrappedRequest;
import evlaria.connection.http.models.WrappedResponse;

/** Told about every request the HTTP executor sent and what came back. */
public interface NetworkTrafficCallback {
    void onRequestDone(@NonNull WrappedRequest request, @NonNull WrappedResponse response);
}
