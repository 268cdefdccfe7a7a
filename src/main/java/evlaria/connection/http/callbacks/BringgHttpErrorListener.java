package evlaria.connection.http.callbacks;

import evlaria.connection.http.models.WrappedRequest;

import java.io.IOException;

/** Told when a request could not reach the server, and when the server no longer accepts the session. */
public interface BringgHttpErrorListener {
    void onConnectionError(IOException exception, WrappedRequest request);

    void onHttpError401();
}
