package evlaria.listeners;

import evlaria.connection.http.models.WrappedResponse;

/** Told when the server refused a request because too many were sent. */
public interface ThrottlingErrorListener {
    void handleThrottlingError(WrappedResponse response, String url);
}
