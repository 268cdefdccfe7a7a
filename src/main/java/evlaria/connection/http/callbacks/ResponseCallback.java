package evlaria.connection.http.callbacks;

import evlaria.connection.http.api.ErrorType;

import org.json.JSONObject;

/**
 * A request's outcome, either raw (body or error type) or parsed (JSON object, or HTTP status,
 * server response code and message). A caller overrides the forms it listens to.
 */
public interface ResponseCallback extends HttpResponseCallback {
    @Override
    default void onSuccess(String response) {
    }

    @Override
    default void onError(ErrorType errorType) {
    }

    default void onSuccess(JSONObject response) {
    }

    default void onError(int statusCode, int responseCode, String message) {
    }
}
