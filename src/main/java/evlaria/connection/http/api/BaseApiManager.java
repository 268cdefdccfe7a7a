package evlaria.connection.http.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.ErrorCallback;
import evlaria.connection.http.base.HttpConnectionManager;
import evlaria.connection.http.callbacks.ResponseCallback;
import evlaria.connection.http.models.WrappedResponse;
import evlaria.controllers.LastLocationProvider;
import evlaria.models.ResponseData;

import org.json.JSONObject;

/**
 * Shared by the API managers: the connection, and the reading of a response. A body is a success
 * unless it says {@code "success": false}; a failure body carries {@code "message"} and the
 * server's response code {@code "rc"}. Every failure is reported to the {@link ErrorCallback}.
 */
public class BaseApiManager {
    public static final String KEY_SUCCESS = "success";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_RESPONSE_CODE = "rc";

    @NonNull
    public final HttpConnectionManager connection;
    @NonNull
    public final LastLocationProvider locationProvider;
    @NonNull
    public final ErrorCallback errorCallback;

    public BaseApiManager(@NonNull HttpConnectionManager connection, @NonNull LastLocationProvider locationProvider,
                          @NonNull ErrorCallback errorCallback) {
        this.connection = connection;
        this.locationProvider = locationProvider;
        this.errorCallback = errorCallback;
    }

    public boolean isSuccessResponse(@Nullable JSONObject json) {
        return json != null && json.optBoolean(KEY_SUCCESS, true);
    }

    /**
     * Returns the parsed body of a success response that holds the data's key (any success body
     * when the key is null) and hands it to the callback. Otherwise reports the failure, gives the
     * callback the HTTP status, response code and message, and returns null.
     */
    @Nullable
    public JSONObject handleGeneralResponse(@NonNull ResponseData responseData, @Nullable ResponseCallback callback) {
        WrappedResponse response = responseData.getResponse();
        JSONObject json = response == null ? null : response.getJsonContent();
        String key = responseData.getKey();
        if (response != null && response.success() && isSuccessResponse(json) && (key == null || json.has(key))) {
            if (callback != null) {
                callback.onSuccess(json);
            }
            return json;
        }
        errorCallback.onApiError(responseData);
        if (callback != null) {
            callback.onError(getStatusCode(response), getErrorCode(json), getErrorMessage(json));
        }
        return null;
    }

    public int getStatusCode(@Nullable WrappedResponse response) {
        return response == null ? 0 : response.getStatusCode();
    }

    @NonNull
    public String getErrorMessage(@Nullable JSONObject json) {
        return json == null ? "" : json.optString(KEY_MESSAGE);
    }

    public int getErrorCode(@Nullable JSONObject json) {
        return json == null ? 0 : json.optInt(KEY_RESPONSE_CODE);
    }

    /**
     * Parses a queued request's raw body and hands the callback the JSON object, or the failure as
     * status, response code and message.
     */
    public class ObjectParserResponseCallback implements ResponseCallback {
        @NonNull
        public final String path;
        @Nullable
        public final ResponseCallback callback;

        public ObjectParserResponseCallback(@NonNull String path, @Nullable ResponseCallback callback) {
            this.path = path;
            this.callback = callback;
        }

        @Override
        public void onSuccess(String response) {
            handleGeneralResponse(new ResponseData(new WrappedResponse(response), path, null), callback);
        }

        @Override
        public void onError(ErrorType errorType) {
            errorCallback.onApiError(new ResponseData(null, path, null));
            if (callback != null) {
                callback.onError(0, 0, errorType.name());
            }
        }
    }
}
