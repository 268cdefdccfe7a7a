package evlaria;

import androidx.annotation.Nullable;

import evlaria.connection.http.models.WrappedRequest;
import evlaria.connection.http.models.WrappedResponse;

/** Told the outcome of every request that went through the request queue. */
public interface AsyncRequestCallback {
    void handleResponseFromAsyncRequest(@Nullable WrappedRequest request, @Nullable WrappedResponse response);
}
