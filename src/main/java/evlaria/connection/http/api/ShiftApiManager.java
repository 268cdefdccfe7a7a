/*
 * Drives the shift lifecycle against the server. It starts shifts (a PUT for an existing shift, a
 * POST for a new one), ends them with a queued DELETE, reads status through the queue or directly
 * on the network executor, creates pending shifts, fetches history and sends acknowledgements. The
 * start POST, the end request and the queued status read wrap the caller's callback so the body is
 * screened first. handleShiftResponse is the step shared by the start POST and the queued status
 * read.
 */
package evlaria.connection.http.api;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

import evlaria.ErrorCallback;
import evlaria.SDKExecutors;
import evlaria.connection.http.base.HttpConnectionManager;
import evlaria.connection.http.callbacks.HttpResponseCallback;
import evlaria.connection.http.callbacks.ResponseCallback;
import evlaria.connection.http.models.WrappedResponse;
import evlaria.controllers.LastLocationProvider;
import evlaria.history.ShiftsHistoryApi;
import evlaria.location.locationreport.LocationReportInfo;
import evlaria.models.ResponseData;
import evlaria.shift.EndShiftResult;
import evlaria.shift.EndShiftResultCallback;
import evlaria.shift.Shift;
import evlaria.shift.ShiftsResult;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShiftApiManager extends BaseApiManager implements ShiftsApi, ShiftsHistoryApi {


    /**
     * The network pool runs the direct status and pending-shift runnables.
     */
    @NonNull
    public final SDKExecutors executors;

    @NonNull
    public final LocationReportInfo locationReportInfo;

    public ShiftApiManager(@NonNull HttpConnectionManager connection,
                           @NonNull LastLocationProvider locationProvider,
                           @NonNull LocationReportInfo locationReportInfo,
                           @NonNull ErrorCallback errorCallback, @NonNull SDKExecutors executors) {
        super(connection, locationProvider, errorCallback);
        this.locationReportInfo = locationReportInfo;
        this.executors = executors;
    }

    @Override
    public void startShift(long shiftId, final String deviceId, boolean override, boolean priority, final ResponseCallback callback) {
        JsonObject params = new JsonObject();
        params.addProperty("device_id", deviceId);
        params.addProperty("override", override);

        // A priority request goes out at queue priority 0, and any other at 1.
        long queuePriority = 1;
        if (priority) {
            queuePriority = 0;
        }
        // A non-zero id starts that existing shift with a PUT, e.g. 42 gives "/shifts/42/start".
        // Zero creates a new shift with a POST to SHIFT_API_PATH.
        if (shiftId != 0 ) {
            String path = "/shifts".concat("/").concat(String.valueOf(shiftId)).concat("/start");
            connection.sendAPIPutRequestByQueue(path, params, queuePriority, new ObjectParserResponseCallback(path,
                    callback));
        } else {
            connection.sendAPIPostRequestByQueue(SHIFT_API_PATH, params, queuePriority, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    WrappedResponse wrapped = new WrappedResponse(response);
                    JSONObject json = wrapped.getJsonContent();
                    // A refusal hands its response code on to the caller.
                    if (json != null && !isSuccessResponse(json)) {
                        // Status 200 is reported because the transport succeeded, together with
                        // the error code and message read from the body.
                        callback.onError(200, getErrorCode(json), getErrorMessage(json));
                        return;
                    }
                    // Reached when the body is a success response or could not be read as JSON;
                    // handleShiftResponse decides from there.
                    handleShiftResponse(wrapped, callback);

                }

                @Override
                public void onError(ErrorType errorType) {
                    callback.onError(errorType);
                }
            });
        }
    }

    /**
     * A successful response whose content fails isSuccessResponse is delivered as a success with a
     * null object, not as an error. Every other case, including a null or failed response, goes
     * through handleGeneralResponse against SHIFT_API_PATH with the "shift" key.
     */
    public final void handleShiftResponse(@Nullable WrappedResponse response, @NonNull ResponseCallback callback){
        if(response != null && response.success()){
            final JSONObject json = response.getJsonContent();
            if (!isSuccessResponse(json)) {
                callback.onSuccess((JSONObject) null);
                return;
            }else{
                handleGeneralResponse(new ResponseData(response, SHIFT_API_PATH, "shift"), callback);
            }
        }else{
            handleGeneralResponse(new ResponseData(response, SHIFT_API_PATH, "shift"), callback);
        }
    }

    @Override
    public void endShift(int reasonCode, @Nullable Location lastLocation, @NonNull final EndShiftResultCallback callback) {
        JsonObject params = new JsonObject();
        // The reason code goes out as a string under "b". The location fields and "t" are added
        // only when a location is given, all as strings.
        params.addProperty("b", String.valueOf(reasonCode));
        if (lastLocation != null) {
            params.addProperty("lat", String.valueOf(lastLocation.getLatitude()));
            params.addProperty("lng", String.valueOf(lastLocation.getLongitude()));
            params.addProperty("a", String.valueOf(lastLocation.getAccuracy()));
            // t holds the seconds since the last location report, read when the request is built.
            params.addProperty("t", String.valueOf(locationReportInfo.getSecondsSinceLastLocationReport()));
        }
        ResponseCallback localCallback = new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                boolean error = false;
                try {
                    final JSONObject json = new JSONObject(response);
                    if (!isSuccessResponse(json)) {
                        error = true;
                    }
                } catch (JSONException e) {
                    error = true;
                }
                if (error) {
                    //If the response is NOT a success response as defined in {@link #isSuccessResponse},
                    //and contains an error
                    WrappedResponse wrappedResponse = new WrappedResponse(response);
                    //Parse the response to generic object
                    handleGeneralResponse(new ResponseData(wrappedResponse, SHIFT_API_PATH, "shift"), null);
                    // The failure result carries the parsed body as its error response, after
                    // handleGeneralResponse has run on it with no callback.
                    JSONObject errorResponse = wrappedResponse.getJsonContent();
                    //And pass a failure result with the parsed errorResponse
                    callback.onResult(EndShiftResult.getFailureWithErrorResponse(errorResponse));
                } else {
                    callback.onResult(EndShiftResult.getSuccess());
                }
            }

            @Override
            public void onError(ErrorType errorType) {
                // Every transport error maps to the network-error result; the error type itself is
                // not passed on.
                callback.onResult(EndShiftResult.getFailureNetworkError());
            }
        };
        // The end request is a queued DELETE on SHIFT_API_PATH with these params and no priority
        // argument.
        connection.sendAPIDeleteRequestByQueue(SHIFT_API_PATH, params, localCallback);
    }

    @Nullable
    @Override
    public List<Shift> fetchShiftsHistory() throws JSONException {
        // History reads "/shifts", not SHIFT_API_PATH. A null, failed or non-success response
        // returns null, and JSONException is declared rather than caught.
        WrappedResponse response = connection.sendAPIGetRequest("/shifts", 0);
        boolean success = response != null && response.success();
        if (success) {
            JSONObject jsonObject = response.getJsonContent();
            if (isSuccessResponse(jsonObject)) {
                ShiftsResult shiftsResult = new ShiftsResult(jsonObject);
                return shiftsResult.getShifts();
            }

        }
        return null;
    }

    @Override
    public void getShiftStatusByQueue(@NonNull String deviceId, @NonNull final ResponseCallback callback) {
        // The path is SHIFT_API_PATH + "/?device_id=" + deviceId, e.g. "/shift/?device_id=abc",
        // with the id appended as given.
        connection.sendAPIGetRequestByQueue(SHIFT_API_PATH.concat("/").concat("?device_id=").concat(deviceId), false, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                final WrappedResponse wrappedResponse = new WrappedResponse(response);
                handleShiftResponse(wrappedResponse, callback);
            }

            @Override
            public void onError(ErrorType errorType) {
                callback.onError(errorType);
            }
        });
    }

    @Override
    public void getShiftStatusWithoutQueue(@NonNull String deviceId, @NonNull final ResponseCallback callback) {
        // Runs GetShiftStatusApiRunnable on the network executor instead of the queue, passing
        // this manager, the device id and the callback.
        executors.network().execute(new GetShiftStatusApiRunnable(this, deviceId, callback));
    }

    @Override
    public void createPendingShift(@NonNull String deviceId, boolean override, @NonNull final ResponseCallback callback) {
        // Same pattern with CreatePendingShiftApiRunnable, which also receives the override flag.
        executors.network().execute(new CreatePendingShiftApiRunnable(this, deviceId, override, callback));
    }

    @Override
    public void shiftAck(int reasonCode, long shiftId,
                         String deviceId, String notificationAction,
                         @Nullable final HttpResponseCallback callback){
        JsonObject params = new JsonObject();
        // reasonCode is sent as "type" and notificationAction as "message". The request is queued
        // at priority 0, and callback may be null.
        params.addProperty("type", reasonCode);
        params.addProperty("device_id", deviceId);
        params.addProperty("shift_id", shiftId);
        params.addProperty("message", notificationAction);

        connection.sendAPIPostRequestByQueue("/shift/ack", params, 0,callback);
    }


}
