package evlaria.connection.http.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outcome of one HTTP request: the status code and body the server sent, or the I/O error
 * that kept it from answering.
 */
public class WrappedResponse {
    public final int statusCode;
    @Nullable
    public final String body;
    @Nullable
    public final IOException exception;

    /** A body that was delivered as a success (2xx). */
    public WrappedResponse(@Nullable String body) {
        this(200, body, null);
    }

    public WrappedResponse(int statusCode, @Nullable String body) {
        this(statusCode, body, null);
    }

    public WrappedResponse(@NonNull IOException exception) {
        this(0, null, exception);
    }

    private WrappedResponse(int statusCode, @Nullable String body, @Nullable IOException exception) {
        this.statusCode = statusCode;
        this.body = body;
        this.exception = exception;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Nullable
    public String getBody() {
        return body;
    }

    public boolean success() {
        return exception == null && statusCode >= 200 && statusCode < 300;
    }

    /** The body as a JSON object, or null when there is none or it does not parse. */
    @Nullable
    public JSONObject getJsonContent() {
        if (body == null) {
            return null;
        }
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean throttled() {
        return statusCode == 429;
    }

    /** A client error that sending the same request again will not fix. */
    public boolean irrecoverableHttpError() {
        return statusCode >= 400 && statusCode < 500 && statusCode != 408 && statusCode != 429;
    }

    /** A connection failure other than a timeout or a refused connection. */
    public boolean irrecoverableConnectionError() {
        return exception != null && !(exception instanceof SocketTimeoutException)
                && !(exception instanceof ConnectException);
    }

    @Override
    public String toString() {
        return "WrappedResponse{statusCode=" + statusCode + ", body=" + body
                + (exception != null ? ", exception=" + exception : "") + "}";
    }
}
