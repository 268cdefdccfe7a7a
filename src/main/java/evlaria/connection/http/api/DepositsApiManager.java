/*
 * Fetches and submits driver deposits. The open and done lists both go through
 * fetchDepositsByPath, which reads the "driver_deposits" array from a direct GET.
 * fetchNextDepositAmounts returns the whole handled object. submitDeposit queues a multipart
 * upload of the slip image with the deposit fields. It reports a body that is not valid JSON, or
 * that fails isSuccessResponse, to the caller as an ErrorResponse.
 */
package evlaria.connection.http.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import evlaria.ErrorCallback;
import evlaria.connection.http.base.HttpConnectionManager;
import evlaria.connection.http.callbacks.ResponseCallback;
import evlaria.connection.http.models.WrappedResponse;
import evlaria.controllers.LastLocationProvider;
import evlaria.models.ResponseData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepositsApiManager extends BaseApiManager implements DepositsApi {

    public static final String DEPOSITS_API_PATH = "/driver_deposits";


    public DepositsApiManager(@NonNull HttpConnectionManager connection, @NonNull LastLocationProvider locationProvider, @NonNull ErrorCallback errorCallback) {
        super(connection, locationProvider, errorCallback);
    }

    @Nullable
    public JSONArray fetchDepositsByPath(@NonNull String path) {

        WrappedResponse response = connection.sendAPIGetRequest(path, 0);
        ResponseData responseData = new ResponseData(response, path, "driver_deposits");
        JSONObject json = handleGeneralResponse(responseData, null);
        if (json != null) {
            // optJSONArray also returns null when the key is absent or not an array, so callers
            // get null in that case as well as on a failed request.
            return json.optJSONArray("driver_deposits");
        }
        return null;
    }

    @Nullable
    @Override
    public JSONObject fetchNextDepositAmounts() {
        WrappedResponse response = connection.sendAPIGetRequest("/driver_deposits/next_deposit_amounts", 0);
        // A null result key is passed to ResponseData, and the handled object is returned as is.
        ResponseData responseData = new ResponseData(response, "/driver_deposits/next_deposit_amounts", null);
        return handleGeneralResponse(responseData, null);
    }

    @Override
    public @Nullable
    JSONArray fetchOpenDeposits() {
        return fetchDepositsByPath("/driver_deposits/open");
    }

    @Override
    public @Nullable
    JSONArray fetchDoneDeposits() {
        return fetchDepositsByPath("/driver_deposits/done");
    }

    @WorkerThread
    @Override
    public void submitDeposit(long depositId, float amount, @NonNull List<Long> taskIds, byte[] image, @NonNull final ResponseCallback callback) {

        JsonObject params = new JsonObject();
        params.addProperty("deposit_id", depositId);
        params.addProperty("deposit_amount", amount);

        JsonArray array = new JsonArray();
        // Each task id becomes one element of "task_ids", e.g. [3, 5] gives "task_ids":[3,5].
        for (Long taskId : taskIds) {
            array.add(taskId);
        }
        params.add("task_ids", array);


        // Uploads the image as the "slip" part together with the JSON params, with no progress
        // listener, through the queue. The anonymous callback screens the response before the
        // caller sees it.
        connection.uploadImageMultipartPostByQueue(DEPOSITS_API_PATH, "slip", image, params, null, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                boolean error = false;
                try {
                    JSONObject json = new JSONObject(response);
                    if (!isSuccessResponse(json)) {
                        error = true;
                    }
                } catch (JSONException e) {
                    // A body that cannot be parsed is reported the same way as a refused one.
                    error = true;
                }
                if (error) {
                    callback.onError(ErrorType.ErrorResponse);
                } else {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(ErrorType errorType) {
                // Transport errors pass through with their original type.
                callback.onError(errorType);
            }
        });


    }

}
