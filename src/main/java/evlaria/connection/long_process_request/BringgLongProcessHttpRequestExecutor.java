/*
 * bodyOf supplies the text of a request's body, merging the current location parameters into
 * JSON-object bodies without changing the stored request. execute wraps the superclass's single
 * send, then reports traffic and looks for a long process in a 202 answer. executeWithRetries
 * sends through execute on every attempt, so each attempt is reported and any of them can start
 * tracking. Backoff waits block the calling thread.
 */
package evlaria.connection.long_process_request;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import evlaria.account.EndPointConfigProvider;
import evlaria.connection.http.api.BringgRetryPolicy;
import evlaria.connection.http.api.RequestLocationParams;
import evlaria.connection.http.base.BringgHttpRequestExecutor;
import evlaria.connection.http.callbacks.BringgHttpErrorCallBack;
import evlaria.connection.http.callbacks.BringgHttpErrorListener;
import evlaria.connection.http.models.WrappedRequest;
import evlaria.connection.http.models.WrappedResponse;
import evlaria.connection.realtime.BringgNetworkTrafficCallback;
import evlaria.connection.services.RequestQueueExecutor;
import evlaria.logging.BringgLog;

import org.json.JSONObject;

/**
 * The HTTP executor of the SDK: requests carry the device's position, failures that may pass are
 * sent again as the retry policy says, the bytes of every exchange (or its failure) reach the traffic
 * callback, and an answer
 * that names a long process ("long_process_id", status 202) is handed to the monitor.
 */
public class BringgLongProcessHttpRequestExecutor extends BringgHttpRequestExecutor {
    @NonNull
    public final Context context;
    @NonNull
    public final BringgHttpErrorCallBack errorCallBack;
    @NonNull
    public final BringgRetryPolicy retryPolicy;
    @NonNull
    public final BringgNetworkTrafficCallback networkTrafficCallback;
    @NonNull
    public final LongProcessRequestMonitor longProcessRequestMonitor;
    @NonNull
    public final String deviceId;
    @Nullable
    public final String androidId;
    @NonNull
    public final RequestLocationParams requestLocationParams;

    public BringgLongProcessHttpRequestExecutor(@NonNull Context context, @NonNull EndPointConfigProvider endPointConfigProvider,
                                                @NonNull BringgHttpErrorListener errorListener,
                                                @NonNull BringgHttpErrorCallBack errorCallBack,
                                                @NonNull BringgRetryPolicy retryPolicy,
                                                @NonNull BringgNetworkTrafficCallback networkTrafficCallback,
                                                @NonNull LongProcessRequestMonitor longProcessRequestMonitor,
                                                @NonNull String deviceId, @Nullable String androidId,
                                                @NonNull RequestQueueExecutor requestQueueExecutor,
                                                @NonNull RequestLocationParams requestLocationParams) {
        super(endPointConfigProvider, errorListener, requestQueueExecutor);
        this.context = context;
        this.errorCallBack = errorCallBack;
        this.retryPolicy = retryPolicy;
        this.networkTrafficCallback = networkTrafficCallback;
        this.longProcessRequestMonitor = longProcessRequestMonitor;
        this.deviceId = deviceId;
        this.androidId = androidId;
        this.requestLocationParams = requestLocationParams;
    }

    @Nullable
    @Override
    protected String bodyOf(@NonNull WrappedRequest request) {
        // Null bodies and multipart uploads go out exactly as stored.
        if (request.body == null || request.isMultipart()) {
            return request.body;
        }
        JsonElement body = JsonParser.parseString(request.body);
        // An array or primitive body, such as "[1,2]", is returned unchanged, since location
        // fields can only be added to an object.
        if (!body.isJsonObject()) {
            return request.body;
        }
        JsonObject params = body.getAsJsonObject();
        // The object is freshly parsed, so request.body keeps its queued text, and every retry
        // merges again from that original.
        requestLocationParams.addTo(params);
        return params.toString();
    }

    @NonNull
    @Override
    public WrappedResponse executeWithRetries(@NonNull WrappedRequest request, int retries) {
        // The first send is not counted, so retries = 2 allows up to three sends.
        WrappedResponse response = execute(request);
        // With retries = 2, attempt 0 sleeps backoff(0) and sends again, and attempt 1 sleeps
        // backoff(1) and sends a third time. The third response is then returned whether or not
        // the policy still wants another try.
        for (int attempt = 0; attempt < retries && retryPolicy.shouldRetry(response); attempt++) {
            try {
                Thread.sleep(retryPolicy.getBackoffMillis(attempt));
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the caller can still see it, and the latest
                // response is returned with no further sends.
                Thread.currentThread().interrupt();
                return response;
            }
            response = execute(request);
        }
        return response;
    }

    @NonNull
    @Override
    public WrappedResponse execute(@NonNull WrappedRequest request) {
        WrappedResponse response = super.execute(request);
        if (response.exception != null) {
            networkTrafficCallback.onTrafficFailed(request.url, response.exception);
        } else {
            // Outgoing size is the file's byte length for uploads. Otherwise it is the stored
            // body's character count, before bodyOf adds location, or 0 without a body.
            long sent = request.isMultipart() ? request.file.length : request.body == null ? 0 : request.body.length();
            networkTrafficCallback.onTraffic(request.url, sent, response.body == null ? 0 : response.body.length());
        }
        // Only a 202 whose body parses to an object holding "long_process_id" is tracked. Any
        // other 202 is returned like a normal answer.
        if (response.statusCode == 202) {
            JSONObject json = response.getJsonContent();
            String processId = json == null ? null : json.optString("long_process_id", null);
            if (processId != null) {
                BringgLog.info(TAG, request + " continues as long process " + processId);
                // The caller still gets this 202 response, and the monitor delivers the final
                // answer to its listener later.
                longProcessRequestMonitor.track(processId);
            }
        }
        return response;
    }
}
