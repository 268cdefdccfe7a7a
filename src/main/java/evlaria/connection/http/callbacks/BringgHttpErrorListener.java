package evlaria.connection.http.callbacks;

import evlaria.connection.http.models.WrappedRequest;

import java.io.IOException;

/** Told when a request could not reach the server. */
public interface BringgHttpErrorListener {
    void onConnectionError(IOException exception, WrappedRequest request);
}
