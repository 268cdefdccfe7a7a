/*
 * Sends scan events for tasks: barcode scans, serial assignment, OCR images, unload scans and
 * take-ownership requests. Every call except take-ownership queues a POST on the connection. Only
 * scan reports back: it wraps the optional caller callback so that a body that is not valid JSON,
 * or that fails isSuccessResponse, becomes an ErrorResponse. takeOwnershipOnScan instead runs a
 * runnable on the network executor and returns LiveData at once.
 */
package evlaria.connection.http.api;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;

import evlaria.ErrorCallback;
import evlaria.SDKExecutors;
import evlaria.connection.http.base.HttpConnectionManager;
import evlaria.connection.http.callbacks.ResponseCallback;
import evlaria.controllers.LastLocationProvider;
import evlaria.driver.model.result.TakeOwnershipResult;
import evlaria.models.Scan;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanApiManager extends BaseApiManager implements ScanApi {
    public static final String PATH_TAKE_OWNERSHIP = "/scan/take_ownership";
    public static final String PATH_SCAN = "/scan";
    public static final String PATH_ASSIGN_SCAN = "/scan/assign_serial";
    public final String tag;
    @NonNull
    public final SDKExecutors executors;

    public ScanApiManager(@NonNull HttpConnectionManager connection, @NonNull LastLocationProvider locationProvider,
                          @NonNull ErrorCallback errorCallback, @NonNull SDKExecutors executors) {
        super(connection, locationProvider, errorCallback);
        tag = "ScanApiManager";
        this.executors = executors;
    }

    @Override
    public void assignScan(long taskId, long wayPointId, long taskInventoryId, @NonNull String scanString, boolean isManual) {
        // Every field is sent as given, including zero ids, unlike scan, which drops ids that are
        // not positive.
        JsonObject params = new JsonObject();
        params.addProperty("task_id", taskId);
        params.addProperty("way_point_id", wayPointId);
        params.addProperty("task_inventory_id", taskInventoryId);
        params.addProperty("scan_string", scanString);
        params.addProperty("manual_scan", isManual);

        connection.sendAPIPostRequestByQueue(PATH_ASSIGN_SCAN, params, 0,null);
    }

    @Override
    public void scan(@NonNull final Scan scan, @Nullable String scanType, @Nullable final ResponseCallback callback) {
        JsonObject params = new JsonObject();
        params.addProperty("task_id", scan.taskId);
        params.addProperty("way_point_id", scan.waypointId);
        params.addProperty("scan_string", scan.scanString);
        // type is fixed to "BarcodeScan"; a non-empty scanType travels as "name" instead.
        params.addProperty("type", "BarcodeScan");
        params.addProperty("manual_scan", scan.isManual);
        if (! TextUtils.isEmpty(scanType)) {
            params.addProperty("name", scanType);
        }
        // Only positive ids are sent, so 0 or a negative value leaves the field out.
        if (scan.inventoryId > 0) {
            params.addProperty("inventory_id", scan.inventoryId);
        }
        if (scan.taskInventoryId > 0) {
            params.addProperty("task_inventory_id", scan.taskInventoryId);
        }
        if(scan.getActionId() > 0){
            params.addProperty("action_id", scan.getActionId());
        }
        // callback is nullable, so every path checks it. With null, the response is still screened
        // but nothing is reported.
        final ResponseCallback localCallback = new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                boolean error = false;
                try {
                    final JSONObject json = new JSONObject(response);
                    if (!isSuccessResponse(json)) {
                        error = true;
                    }
                } catch (JSONException e) {
                    // A body that is not JSON counts as an error response, the same as a refused
                    // one.
                    error = true;
                }
                if (error) {
                    if (callback != null) {
                        callback.onError(ErrorType.ErrorResponse);
                    }

                } else {
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                }
            }

            @Override
            public void onError(ErrorType errorType) {
                if (callback != null) {
                    callback.onError(errorType);
                }
            }
        };
        connection.sendAPIPostRequestByQueue(PATH_SCAN, params, 0, localCallback);
    }

    @Override
    public void ocr(long taskId, long wayPointId, @NonNull String scanString, @NonNull byte[] image) {
        JsonObject params = new JsonObject();
        params.addProperty("task_id", taskId);
        params.addProperty("way_point_id", wayPointId);
        params.addProperty("scan_string", scanString);
        params.addProperty("type", "ocr");

        // Multipart upload with the bytes in the "image" part, with no progress listener and no
        // callback, so the outcome is not reported.
        connection.uploadImageMultipartPostByQueue(PATH_SCAN, "image", image, params, null, null);
    }


    @Override
    public void unload(long taskId, long wayPointId, @NonNull String scanString, long inventoryId) {
        JsonObject params = new JsonObject();
        params.addProperty("task_id", taskId);
        params.addProperty("way_point_id", wayPointId);
        params.addProperty("scan_string", scanString);
        params.addProperty("type", "BarcodeScan");
        // The unload body shares PATH_SCAN and type "BarcodeScan" with scan, and adds coc_type
        // fixed at 3 and an inventory_id that is always sent.
        params.addProperty("coc_type", 3);
        params.addProperty("inventory_id", inventoryId);
        connection.sendAPIPostRequestByQueue(PATH_SCAN, params, 0,null);
    }

    /**
     * Returns a LiveData that receives the result from a network thread.
     */
    @Override
    @NonNull
    public LiveData<TakeOwnershipResult> takeOwnershipOnScan(@NonNull final String scanString) {
        // The LiveData is created empty and returned before the request runs, so it holds no value
        // at return time. TakeOwnershipApiRunnable receives this manager, the params and the
        // LiveData on the network executor.
        MutableLiveData<TakeOwnershipResult> result = new MutableLiveData<>();
        JsonObject params = new JsonObject();
        params.addProperty("scan_string", scanString);
        executors.network().execute(new TakeOwnershipApiRunnable(this, params, result));
        return result;
    }



}
