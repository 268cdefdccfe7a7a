package evlaria.shift;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/** Told how an end-shift request ended. */
public interface EndShiftResultCallback {
    void onResult(@NonNull EndShiftResult result);

    /** A refused end-shift request, given as its status code, message and the server's error code. */
    default void onError(int statusCode, @Nullable String message, int errorCode) {
        JSONObject errorResponse = new JSONObject();
        try {
            errorResponse.put("status", statusCode).put("message", message).put("rc", errorCode);
        } catch (JSONException ignored) {
            // keys and values are always valid here
        }
        onResult(EndShiftResult.getFailureWithErrorResponse(errorResponse));
    }

    /** The server ended the shift. */
    default void onSuccess() {
        onResult(EndShiftResult.getSuccess());
    }

    /** The request failed in a way a retry will not mend. */
    default void onIrrecoverableError() {
        onResult(EndShiftResult.getFailureWithErrorResponse(null));
    }

    /** A refused end-shift request, given as its status code, the server's error code and message. */
    default void onError(int statusCode, int errorCode, @Nullable String message) {
        onError(statusCode, message, errorCode);
    }
}
