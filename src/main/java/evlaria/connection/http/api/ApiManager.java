/*
 * Builds request bodies and paths for the driver app's server calls and turns the answers into
 * JSON, model objects or booleans. Shift, customer, deposit, note and scan calls go to managers
 * built in the constructor on the same connection, location provider and error callback;
 * everything else is done here. Methods marked WorkerThread send at once and block for the answer,
 * most of them passing it through handleGeneralResponse and reading one key. The others hand the
 * request to the connection's queue with an ObjectParserResponseCallback and return at once.
 * Bodies are Gson JsonObjects; answers are org.json objects.
 */
package evlaria.connection.http.api;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.LiveData;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import evlaria.ApiConfigProvider;
import evlaria.ErrorCallback;
import evlaria.SDKExecutors;
import evlaria.account.LoginError;
import evlaria.account.LoginMerchant;
import evlaria.account.LoginResponse;
import evlaria.account.LoginResultCallback;
import evlaria.actions.ActionData;
import evlaria.connection.http.base.HttpConnectionManager;
import evlaria.connection.http.callbacks.HttpResponseCallback;
import evlaria.connection.http.callbacks.ProgressListener;
import evlaria.connection.http.callbacks.ResponseCallback;
import evlaria.connection.http.models.RapidSOSParams;
import evlaria.connection.http.models.WrappedResponse;
import evlaria.content.customer.CreateCustomerRequest;
import evlaria.controllers.LastLocationProvider;
import evlaria.driver.model.result.TakeOwnershipResult;
import evlaria.location.locationreport.LocationReportInfo;
import evlaria.models.ResponseData;
import evlaria.models.Scan;
import evlaria.models.User;
import evlaria.models.Vehicle;
import evlaria.models.enums.ImageType;
import evlaria.providers.MaskedPhoneProvider;
import evlaria.shift.EndShiftResultCallback;
import evlaria.shift.Shift;
import evlaria.util.DeviceIdGenerator;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's single entry to the server API. Each area has its manager; vehicles, emergency and
 * push registration are served here.
 */
public class ApiManager extends BaseApiManager implements ShiftsApi, CustomerApi, DepositsApi, NoteApi, ScanApi,
        VehiclesApi, EmergencyApi, MaskedPhoneProvider, AuthenticationApi,
        WaypointApi {
    /**
     * Ids and actions are appended to these paths, e.g. PATH_VEHICLES + "/12/assign";
     * PATH_CONFIGURATION is read by getConfiguration.
     */
    public static final String PATH_CONFIGURATION = "/configuration";
    public static final String PATH_VEHICLES = "/vehicles";
    public static final String PATH_EMERGENCY = "/emergency";
    public static final String PATH_FLOATING_INVENTORIES = "/floating_inventories";

    @NonNull
    public final Context context;
    @NonNull
    public final Gson gson;
    @NonNull
    public final SDKExecutors executors;
    @NonNull
    public final ApiConfigProvider apiConfigProvider;
    /**
     * Supplies the "device_id" sent with push registration, location reports, user status reports
     * and driver state reports.
     */
    @NonNull
    public final DeviceIdGenerator deviceIdGenerator;
    @NonNull
    public final ShiftApiManager shiftApiManager;
    @NonNull
    public final CustomerApiManager customerApiManager;
    @NonNull
    public final DepositsApiManager depositsApiManager;
    @NonNull
    public final NoteApiManager noteApiManager;
    @NonNull
    public final ScanApiManager scanApiManager;

    public ApiManager(@NonNull Context context, @NonNull Gson gson, @NonNull SDKExecutors executors,
                      @NonNull HttpConnectionManager connection, @NonNull LastLocationProvider locationProvider,
                      @NonNull LocationReportInfo locationReportInfo, @NonNull ApiConfigProvider apiConfigProvider,
                      @NonNull ErrorCallback errorCallback, @NonNull DeviceIdGenerator deviceIdGenerator) {
        // connection and locationProvider, which the methods below use directly, come from the
        // base class this call passes them to.
        super(connection, locationProvider, errorCallback);
        this.context = context;
        this.gson = gson;
        this.executors = executors;
        this.apiConfigProvider = apiConfigProvider;
        this.deviceIdGenerator = deviceIdGenerator;
        // Every area manager gets the same connection, location provider and error callback, so
        // all requests go through one connection; the shift and scan managers also get the
        // executors.
        shiftApiManager = new ShiftApiManager(connection, locationProvider, locationReportInfo, errorCallback, executors);
        customerApiManager = new CustomerApiManager(connection, locationProvider, gson, errorCallback);
        depositsApiManager = new DepositsApiManager(connection, locationProvider, errorCallback);
        noteApiManager = new NoteApiManager(connection, locationProvider, errorCallback);
        scanApiManager = new ScanApiManager(connection, locationProvider, errorCallback, executors);
    }

    // Push notifications

    /** Registers this device's push token for the user. */
    public void registerToPushService(@NonNull String token, @NonNull String pushType, long userId,
                                      @Nullable ResponseCallback callback) {
        JsonObject params = new JsonObject();
        params.addProperty("push_token", token);
        params.addProperty("push_type", pushType);
        params.addProperty("device_id", deviceIdGenerator.getDeviceId());
        // Example: user 7 registers at "/users/7/push_token" with the token, the push type and
        // this device's id; the callback may be null.
        String path = "/users/" + userId + "/push_token";
        connection.sendAPIPostRequestByQueue(path, params, 1, new ObjectParserResponseCallback(path, callback));
    }

    // Vehicles and emergency

    @WorkerThread
    @Nullable
    @Override
    public List<Vehicle> getVehicles() {
        // A synchronous GET; the method returns null only when handleGeneralResponse gives no
        // JSON.
        WrappedResponse response = connection.sendAPIGetRequest(PATH_VEHICLES, 0);
        JSONObject json = handleGeneralResponse(new ResponseData(response, PATH_VEHICLES, "vehicles"), null);
        if (json == null) {
            return null;
        }
        JSONArray vehicles = json.optJSONArray("vehicles");
        // A missing "vehicles" array is parsed as "[]", so an answer without vehicles gives an
        // empty list rather than null; the anonymous TypeToken keeps the List<Vehicle> element
        // type for Gson.
        return gson.fromJson(vehicles == null ? "[]" : vehicles.toString(), new TypeToken<List<Vehicle>>() {
        }.getType());
    }

    @WorkerThread
    @Nullable
    @Override
    public String getMaskedPhoneNumber(long taskId, long waypointId) {
        // Example: task 5 and waypoint 9 give "/tasks/5/way_points/9/masked_phone"; a missing
        // "phone" key gives null.
        String path = "/tasks/" + taskId + "/way_points/" + waypointId + "/masked_phone";
        WrappedResponse response = connection.sendAPIGetRequest(path, 0);
        JSONObject json = handleGeneralResponse(new ResponseData(response, path, "phone"), null);
        return json == null ? null : json.optString("phone", null);
    }

    @WorkerThread
    @Override
    public boolean updateVehicle(long vehicleId) {
        // Example: vehicle 12 sends a POST to "/vehicles/12/assign" with an empty body; the result
        // is true when handleGeneralResponse gives JSON back.
        String path = PATH_VEHICLES + "/" + vehicleId + "/assign";
        WrappedResponse response = connection.sendAPIPostRequest(path, new JsonObject(), 0);
        return handleGeneralResponse(new ResponseData(response, path, null), null) != null;
    }

    @WorkerThread
    @Override
    public boolean sendEmergency(@Nullable RapidSOSParams params) {
        // Null params still send the emergency, with an empty body.
        JsonObject body = params == null ? new JsonObject() : params.toJson();
        WrappedResponse response = connection.sendAPIPostRequest(PATH_EMERGENCY, body, 0);
        return handleGeneralResponse(new ResponseData(response, PATH_EMERGENCY, null), null) != null;
    }

    // Shifts

    @Override
    public void createPendingShift(@NonNull String deviceId, boolean override, @NonNull ResponseCallback callback) {
        // Shift calls pass straight to the shift manager, unchanged.
        shiftApiManager.createPendingShift(deviceId, override, callback);
    }

    @Override
    public void endShift(int reasonCode, @Nullable Location lastLocation, @NonNull EndShiftResultCallback callback) {
        shiftApiManager.endShift(reasonCode, lastLocation, callback);
    }

    @Override
    public void getShiftStatusByQueue(@NonNull String deviceId, @NonNull ResponseCallback callback) {
        shiftApiManager.getShiftStatusByQueue(deviceId, callback);
    }

    @Override
    public void getShiftStatusWithoutQueue(@NonNull String deviceId, @NonNull ResponseCallback callback) {
        shiftApiManager.getShiftStatusWithoutQueue(deviceId, callback);
    }

    @Override
    public void shiftAck(int reasonCode, long shiftId, String deviceId, String notificationAction,
                         @Nullable HttpResponseCallback callback) {
        shiftApiManager.shiftAck(reasonCode, shiftId, deviceId, notificationAction, callback);
    }

    @Override
    public void startShift(long shiftId, String deviceId, boolean override, boolean priority, ResponseCallback callback) {
        shiftApiManager.startShift(shiftId, deviceId, override, priority, callback);
    }

    @Nullable
    @Override
    public List<Shift> fetchShiftsHistory() throws JSONException {
        return shiftApiManager.fetchShiftsHistory();
    }

    // Customers

    @Nullable
    @Override
    public JSONObject createCustomer(@NonNull CreateCustomerRequest request) {
        // Customer calls pass straight to the customer manager, which was also given the Gson
        // instance.
        return customerApiManager.createCustomer(request);
    }

    @Nullable
    @Override
    public JSONObject searchCustomerByEmail(@NonNull String email) {
        return customerApiManager.searchCustomerByEmail(email);
    }

    @Nullable
    @Override
    public JSONObject searchCustomerByPhone(@NonNull String phone) {
        return customerApiManager.searchCustomerByPhone(phone);
    }

    // Deposits

    @Nullable
    @Override
    public JSONArray fetchOpenDeposits() {
        // Deposit calls pass straight to the deposits manager.
        return depositsApiManager.fetchOpenDeposits();
    }

    @Nullable
    @Override
    public JSONArray fetchDoneDeposits() {
        return depositsApiManager.fetchDoneDeposits();
    }

    @Nullable
    @Override
    public JSONObject fetchNextDepositAmounts() {
        return depositsApiManager.fetchNextDepositAmounts();
    }

    @Override
    public void submitDeposit(long depositId, float amount, @NonNull List<Long> taskIds, byte[] image,
                              @NonNull ResponseCallback callback) {
        depositsApiManager.submitDeposit(depositId, amount, taskIds, image, callback);
    }

    // Notes

    @Override
    public void addNote(@NonNull ActionData actionData, @NonNull String note) {
        // Note and image calls pass to the note manager; submitForm below is built here instead.
        noteApiManager.addNote(actionData, note);
    }

    @Nullable
    @Override
    public JSONObject getNote(long taskId, long noteId) {
        return noteApiManager.getNote(taskId, noteId);
    }

    @Override
    public void addImage(@NonNull ActionData actionData, @Nullable String formFieldKey, @NonNull byte[] image,
                         @NonNull ImageType type, @Nullable ProgressListener progressListener, ResponseCallback callback) {
        noteApiManager.addImage(actionData, formFieldKey, image, type, progressListener, callback);
    }

    @Override
    public void submitForm(long taskId, long waypointId, long taskInventoryId, long actionId, long localNoteId,
                           @Nullable String formGroupUUID, @Nullable String flowUUID, @NonNull JSONObject values,
                           @NonNull ResponseCallback callback) {
        JsonObject params = new JsonObject();
        // values is an org.json object; its text is parsed into a Gson tree so it can nest inside
        // the Gson body.
        params.add("values", com.google.gson.JsonParser.parseString(values.toString()));
        params.addProperty("local_id", localNoteId);
        // Zero ids and null UUIDs are left out; e.g. taskInventoryId 0 with actionId 4 sends only
        // "action_id": 4 beside values and local_id.
        if (taskInventoryId != 0) {
            params.addProperty("task_inventory_id", taskInventoryId);
        }
        if (actionId != 0) {
            params.addProperty("action_id", actionId);
        }
        if (formGroupUUID != null) {
            params.addProperty("form_group_uuid", formGroupUUID);
        }
        if (flowUUID != null) {
            params.addProperty("flow_uuid", flowUUID);
        }
        // Example: task 5 and waypoint 9 give "/tasks/5/way_points/9/forms"; the request is
        // queued, so the method returns before the answer arrives.
        final String path = "/tasks/" + taskId + "/way_points/" + waypointId + "/forms";
        connection.sendAPIPostRequestByQueue(path, params, 0, new ObjectParserResponseCallback(path, callback));
    }

    public void updateTaskState(long taskId, @NonNull String action, @NonNull ResponseCallback callback) {
        // The action becomes the last path segment, e.g. task 5 with "start" gives
        // "/tasks/5/start", sent with an empty body.
        final String path = "/tasks/" + taskId + "/" + action;
        connection.sendAPIPostRequestByQueue(path, new JsonObject(), 1, new ObjectParserResponseCallback(path, callback));
    }

    public void createGroupTask(@NonNull List<Long> taskIds, @NonNull ResponseCallback callback) {
        JsonObject params = new JsonObject();
        // The ids go in as a JSON array, e.g. [3, 7] gives {"task_ids":[3,7]}.
        params.add("task_ids", new Gson().toJsonTree(taskIds));
        final String path = PATH_TASKS + "/group";
        connection.sendAPIPostRequestByQueue(path, params, 1, new ObjectParserResponseCallback(path, callback));
    }

    public void cancelTask(long taskId, @NonNull String reason, @Nullable String comment, @NonNull ResponseCallback callback) {
        JsonObject params = new JsonObject();
        params.addProperty("reason", reason);
        params.addProperty("comment", comment);
        final String path = "/tasks/" + taskId + "/cancel";
        // Example: task 5 posts to "/tasks/5/cancel" with the reason and the comment.
        connection.sendAPIPostRequestByQueue(path, params, 1, new ObjectParserResponseCallback(path, callback));
    }

    public void shareLocation(long taskId, long waypointId, @NonNull ResponseCallback callback) {
        final String path = "/tasks/" + taskId + "/way_points/" + waypointId + "/share_location";
        // Sends the last known position, or an empty body when no position is known.
        connection.sendAPIPostRequestByQueue(path, locationParams(), 1, new ObjectParserResponseCallback(path, callback));
    }

    public void updateWaypointState(long taskId, long waypointId, @NonNull String action,
                                    @NonNull ResponseCallback callback) {
        final String path = "/tasks/" + taskId + "/way_points/" + waypointId + "/" + action;
        // The action is the last segment, e.g. "/tasks/5/way_points/9/arrive", with the last known
        // position as the body.
        connection.sendAPIPostRequestByQueue(path, locationParams(), 1, new ObjectParserResponseCallback(path, callback));
    }

    public void reportSilentEvent(long taskId, long waypointId, @NonNull String event, boolean byGeofence) {
        // A silent event carries the last position, the event, the waypoint only when it is
        // non-zero, and whether a geofence caught it; no callback is attached.
        JsonObject params = locationParams();
        params.addProperty("event", event);
        if (waypointId != 0) {
            params.addProperty("way_point_id", waypointId);
        }
        params.addProperty("geofence", byGeofence);
        connection.sendAPIPostRequestByQueue("/tasks/" + taskId + "/silent_events", params, 0, null);
    }

    @NonNull
    private JsonObject locationParams() {
        // Adds lat and lng only when the location provider has a last location; callers send the
        // object either way.
        JsonObject params = new JsonObject();
        Location location = locationProvider.getLastLocation();
        if (location != null) {
            params.addProperty("lat", location.getLatitude());
            params.addProperty("lng", location.getLongitude());
        }
        return params;
    }

    @Override
    public void updateAnswersFlow(@NonNull ActionData actionData) {
        JsonObject params = new JsonObject();
        // The action id is always sent; the inventory id and flow UUID are sent only when set.
        params.addProperty("action_id", actionData.getActionId());
        if (actionData.getTaskInventoryId() != 0) {
            params.addProperty("task_inventory_id", actionData.getTaskInventoryId());
        }
        if (actionData.getFlowUUID() != null) {
            params.addProperty("flow_uuid", actionData.getFlowUUID());
        }
        com.google.gson.JsonArray answers = new com.google.gson.JsonArray();
        // One entry per question result, in the order getQuestionsResults returns them, e.g.
        // {"question_id": 2, "answer": "yes"}.
        for (evlaria.actions.QuestionResult result : actionData.getQuestionsResults()) {
            JsonObject answer = new JsonObject();
            answer.addProperty("question_id", result.getQuestionId());
            answer.addProperty("answer", result.getAnswer());
            answers.add(answer);
        }
        params.add("answers", answers);
        final String path = "/tasks/" + actionData.getTaskId() + "/way_points/" + actionData.getWayPointId() + "/answers";
        connection.sendAPIPostRequestByQueue(path, params, 0, null);
    }

    // Scans

    @Override
    public void assignScan(long taskId, long wayPointId, long taskInventoryId, @NonNull String scanString, boolean isManual) {
        // Scan calls pass straight to the scan manager.
        scanApiManager.assignScan(taskId, wayPointId, taskInventoryId, scanString, isManual);
    }

    @Override
    public void scan(@NonNull Scan scan, @Nullable String scanType, @Nullable ResponseCallback callback) {
        scanApiManager.scan(scan, scanType, callback);
    }

    @Override
    public void ocr(long taskId, long wayPointId, @NonNull String scanString, @NonNull byte[] image) {
        scanApiManager.ocr(taskId, wayPointId, scanString, image);
    }

    @Override
    public void unload(long taskId, long wayPointId, @NonNull String scanString, long inventoryId) {
        scanApiManager.unload(taskId, wayPointId, scanString, inventoryId);
    }

    @NonNull
    @Override
    public LiveData<TakeOwnershipResult> takeOwnershipOnScan(@NonNull String scanString) {
        return scanApiManager.takeOwnershipOnScan(scanString);
    }

    // Floating inventory

    /** The driver's floating inventory items, only those with the serial when one is given. */
    @WorkerThread
    @Nullable
    public JSONArray getFloatingInventory(@Nullable String serial) {
        // Uri.encode escapes the serial for the query, e.g. "A B/1" gives "?serial=A%20B%2F1".
        String path = serial == null ? PATH_FLOATING_INVENTORIES
                : PATH_FLOATING_INVENTORIES + "?serial=" + android.net.Uri.encode(serial);
        WrappedResponse response = connection.sendAPIGetRequest(path, 0);
        JSONObject json = handleGeneralResponse(new ResponseData(response, path, "floating_inventories"), null);
        // Null when the request failed or the answer has no "floating_inventories" array.
        return json == null ? null : json.optJSONArray("floating_inventories");
    }

    // Task inventory, inventory action configurations, runs, breaks, delivery blocks, address comments

    public static final String PATH_TASK_INVENTORIES = "/task_inventories";
    public static final String PATH_INVENTORY_ACTIONS_CONFIGURATIONS = "/inventory_actions_configurations";
    public static final String PATH_RUNS = "/runs";
    public static final String PATH_BREAKS = "/breaks";
    public static final String PATH_DELIVERY_BLOCKS = "/delivery_blocks";

    @WorkerThread
    @Nullable
    private JSONObject getObject(@NonNull String path, @NonNull String key) {
        // Shared GET helper: returns null when the response gives no JSON or when the key does not
        // hold an object.
        JSONObject json = handleGeneralResponse(new ResponseData(connection.sendAPIGetRequest(path, 0), path, key), null);
        return json == null ? null : json.optJSONObject(key);
    }

    @WorkerThread
    @Nullable
    private JSONObject postForObject(@NonNull String path, @NonNull JsonObject params, @NonNull String key) {
        // POST counterpart of getObject, with the same null rules.
        JSONObject json = handleGeneralResponse(new ResponseData(connection.sendAPIPostRequest(path, params, 0), path, key), null);
        return json == null ? null : json.optJSONObject(key);
    }

    /** Sets the accepted and rejected quantities of a task's item; the updated item, or null when refused. */
    @WorkerThread
    @Nullable
    public JSONObject updateTaskInventory(long taskId, long wayPointId, long taskInventoryId, int quantity, int rejectedQuantity) {
        JsonObject params = new JsonObject();
        params.addProperty("way_point_id", wayPointId);
        params.addProperty("quantity", quantity);
        params.addProperty("rejected_quantity", rejectedQuantity);
        // Example: task 5 and item 9 post to "/tasks/5/task_inventories/9" with way_point_id,
        // quantity and rejected_quantity.
        return postForObject(PATH_TASKS + "/" + taskId + PATH_TASK_INVENTORIES + "/" + taskInventoryId, params, "task_inventory");
    }

    /** Adds an item to the task's waypoint ("way_point_id"); the item under "task_inventory" to the callback. */
    @WorkerThread
    public void createTaskInventory(long taskId, @NonNull JsonObject inventory, @NonNull ResponseCallback callback) {
        String path = PATH_TASKS + "/" + taskId + PATH_TASK_INVENTORIES;
        // Sends at once on the calling thread; the result reaches the callback through
        // handleGeneralResponse rather than as a return value.
        handleGeneralResponse(new ResponseData(connection.sendAPIPostRequest(path, inventory, 0), path, "task_inventory"), callback);
    }

    /** Sets the item's details to the given values; the item under "task_inventory" to the callback. */
    @WorkerThread
    public void updateTaskInventoryDetails(long taskId, long taskInventoryId, @NonNull JsonObject inventory,
                                           @NonNull ResponseCallback callback) {
        String path = PATH_TASKS + "/" + taskId + PATH_TASK_INVENTORIES + "/" + taskInventoryId + "/details";
        handleGeneralResponse(new ResponseData(connection.sendAPIPostRequest(path, inventory, 0), path, "task_inventory"), callback);
    }

    /** The actions an inventory item of this actions configuration asks for. */
    @WorkerThread
    @Nullable
    public JSONObject getInventoryActionsConfiguration(long actionsConfigurationId) {
        return getObject(PATH_INVENTORY_ACTIONS_CONFIGURATIONS + "/" + actionsConfigurationId, "actions_configuration");
    }

    @WorkerThread
    @Nullable
    public JSONObject getRun(long runId) {
        return getObject(PATH_RUNS + "/" + runId, "run");
    }

    /** Starts ("start") or ends ("end") the run; the run as the server has it after, or null when refused. */
    @WorkerThread
    @Nullable
    public JSONObject updateRunState(long runId, @NonNull String action) {
        // Example: run 3 with "end" sends a POST to "/runs/3/end" with an empty body and returns
        // the "run" object of the answer.
        return postForObject(PATH_RUNS + "/" + runId + "/" + action, new JsonObject(), "run");
    }

    /** Starts ("start") or ends ("end") the break where the driver is; the break after, or null when refused. */
    @WorkerThread
    @Nullable
    public JSONObject updateBreakState(long breakId, @NonNull String action, @Nullable Location location) {
        JsonObject params = new JsonObject();
        // Without a location the request is sent with an empty body.
        if (location != null) {
            params.addProperty("lat", location.getLatitude());
            params.addProperty("lng", location.getLongitude());
        }
        return postForObject(PATH_BREAKS + "/" + breakId + "/" + action, params, "break");
    }

    /** The delivery blocks the driver may join, under "delivery_blocks", to the callback. */
    public void getDeliveryBlocks(@NonNull ResponseCallback callback) {
        // Queued, so the blocks arrive later through the callback rather than as a return value.
        connection.sendAPIGetRequestByQueue(PATH_DELIVERY_BLOCKS, true,
                new ObjectParserResponseCallback(PATH_DELIVERY_BLOCKS, callback));
    }

    /** Joins ("assign") or leaves ("unassign") the block; the block under "delivery_block" to the callback. */
    public void updateDeliveryBlockAssignment(long deliveryBlockId, @NonNull String action, @NonNull ResponseCallback callback) {
        // Example: block 8 with "assign" posts to "/delivery_blocks/8/assign" with an empty body.
        String path = PATH_DELIVERY_BLOCKS + "/" + deliveryBlockId + "/" + action;
        connection.sendAPIPostRequestByQueue(path, new JsonObject(), 0, new ObjectParserResponseCallback(path, callback));
    }

    public void reportDeliveryBlockInvite(long deliveryBlockId, boolean enableNotify) {
        String path = PATH_DELIVERY_BLOCKS + "/" + deliveryBlockId + "/invite";
        // The parser callback gets no receiver of the caller's, so the caller is not told the
        // outcome.
        JsonObject params = new JsonObject();
        params.addProperty("enable_notify", enableNotify);
        connection.sendAPIPostRequestByQueue(path, params, 1, new ObjectParserResponseCallback(path, null));
    }

    /** The driver's comment on a waypoint's address, sent with the action that asked for it (0 for none). */
    public void sendAddressComment(long taskId, long wayPointId, long actionId, @Nullable String address,
                                   @NonNull String comment) {
        String path = PATH_TASKS + "/" + taskId + "/way_points/" + wayPointId + "/address_comments";
        JsonObject params = new JsonObject();
        params.addProperty("comment", comment);
        // actionId 0 and a null address are left out, so "comment" is the only key always sent.
        if (actionId != 0) {
            params.addProperty("action_id", actionId);
        }
        if (address != null) {
            params.addProperty("address", address);
        }
        connection.sendAPIPostRequestByQueue(path, params, 1, new ObjectParserResponseCallback(path, null));
    }

    // Tasks

    public static final String PATH_TASKS = "/tasks";

    /** The driver's open tasks as the server has them; null when the server did not answer. */
    @WorkerThread
    @Nullable
    public JSONArray getOpenTasks() {
        // Open and future tasks share getTasks and differ only in the path.
        return getTasks(PATH_TASKS);
    }

    /** The driver's tasks planned for later; null when the server did not answer. */
    @WorkerThread
    @Nullable
    public JSONArray getFutureTasks() {
        return getTasks(PATH_TASKS + "/future");
    }

    /** The "tasks" array a GET of the path answers; null when the server did not answer. */
    @Nullable
    private JSONArray getTasks(@NonNull String path) {
        WrappedResponse response = connection.sendAPIGetRequest(path, 0);
        JSONObject json = handleGeneralResponse(new ResponseData(response, path, "tasks"), null);
        // Null when handleGeneralResponse gives no JSON or when the answer has no "tasks" array.
        return json == null ? null : json.optJSONArray("tasks");
    }

    /** One task as the server has it; null when the server has no such task or did not answer. */
    @WorkerThread
    @Nullable
    public JSONObject getTask(long taskId) {
        String path = PATH_TASKS + "/" + taskId;
        WrappedResponse response = connection.sendAPIGetRequest(path, 0);
        JSONObject json = handleGeneralResponse(new ResponseData(response, path, "task"), null);
        // Null for a failed answer or for one without a "task" object.
        return json == null ? null : json.optJSONObject("task");
    }

    public void start(long taskId, int reason) {
        JsonObject params = new JsonObject();
        // The reason code goes in as a number; like pause, cash, tip and pricing below, this
        // attaches no callback of the caller's.
        params.addProperty("reason", reason);
        final String path = PATH_TASKS + "/" + taskId + "/start";
        connection.sendAPIPostRequestByQueue(path, params, 1, new ObjectParserResponseCallback(path, null));
    }

    public void pause(long taskId) {
        final String path = PATH_TASKS + "/" + taskId + "/pause";
        connection.sendAPIPostRequestByQueue(path, new JsonObject(), 1, new ObjectParserResponseCallback(path, null));
    }

    public void collectCash(long wayPointId, long inventoryId, float amount) {
        JsonObject params = new JsonObject();
        params.addProperty("task_inventory_id", inventoryId);
        params.addProperty("amount", amount);
        // Cash and tips are keyed by waypoint, not by task, e.g. waypoint 9 gives
        // "/way_points/9/collect_cash".
        final String path = "/way_points/" + wayPointId + "/collect_cash";
        connection.sendAPIPostRequestByQueue(path, params, 1, new ObjectParserResponseCallback(path, null));
    }

    public void collectTip(long wayPointId, float amount) {
        JsonObject params = new JsonObject();
        params.addProperty("amount", amount);
        final String path = "/way_points/" + wayPointId + "/collect_tip";
        connection.sendAPIPostRequestByQueue(path, params, 1, new ObjectParserResponseCallback(path, null));
    }

    public void updatePricing(long taskId, float fee, float discount, float price) {
        JsonObject params = new JsonObject();
        params.addProperty("fee", fee);
        params.addProperty("discount", discount);
        params.addProperty("price", price);
        final String path = PATH_TASKS + "/" + taskId + "/pricing";
        // The only PUT here: fee, discount and price are sent together in one queued request.
        connection.sendAPIPutRequestByQueue(path, params, 1, new ObjectParserResponseCallback(path, null));
    }

    // Location reports

    public static final String PATH_LOCATIONS = "/locations";

    /** Sends the driver's fixes, oldest first, with the tasks started at each; true when the server took them. */
    @WorkerThread
    public boolean reportLocations(@NonNull List<Location> locations, @NonNull List<long[]> startedTaskIds) {
        com.google.gson.JsonArray array = new com.google.gson.JsonArray();
        // locations and startedTaskIds run in parallel, with entry i holding the tasks started at
        // fix i; startedTaskIds must be at least as long as locations, or get throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < locations.size(); i++) {
            Location location = locations.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("lat", location.getLatitude());
            item.addProperty("lng", location.getLongitude());
            // Short keys: "a" is the accuracy in metres and "t" the fix time in epoch
            // milliseconds, as Location gives them.
            item.addProperty("a", location.getAccuracy());
            item.addProperty("t", location.getTime());
            // Speed is sent only when the fix has one, so a missing key differs from a speed of 0.
            if (location.hasSpeed()) {
                item.addProperty("speed", location.getSpeed());
            }
            com.google.gson.JsonArray tasks = new com.google.gson.JsonArray();
            for (long taskId : startedTaskIds.get(i)) {
                tasks.add(taskId);
            }
            item.add("task_ids", tasks);
            array.add(item);
        }
        JsonObject params = new JsonObject();
        params.addProperty("device_id", deviceIdGenerator.getDeviceId());
        params.add("locations", array);
        WrappedResponse response = connection.sendAPIPostRequest(PATH_LOCATIONS, params, 0);
        // Judged only by the wrapped response's success, not through handleGeneralResponse; a null
        // response counts as not taken.
        return response != null && response.success();
    }

    public static final String PATH_LOCATION_EVENTS = "/location_events";

    /** Sends one event of the driver's location (parked, driving ...); true when the server took it. */
    @WorkerThread
    public boolean reportLocationEvent(@NonNull JsonObject event) {
        WrappedResponse response = connection.sendAPIPostRequest(PATH_LOCATION_EVENTS, event, 0);
        return response != null && response.success();
    }

    // User status

    public static final String PATH_USER_STATUS = "/user_status";

    /** Tells the server whether this device's GPS is on; true when the server took it. */
    @WorkerThread
    public boolean reportGpsStatus(boolean gpsEnabled) {
        return reportUserStatus("gps_enabled", gpsEnabled);
    }

    /** Tells the server whether this device's Bluetooth is on; true when the server took it. */
    @WorkerThread
    public boolean reportBluetoothState(boolean bluetoothEnabled) {
        return reportUserStatus("bluetooth_enabled", bluetoothEnabled);
    }

    /**
     * Shared body for GPS and Bluetooth reports: device_id plus one flag, e.g. {"device_id": ...,
     * "gps_enabled": true}.
     */
    private boolean reportUserStatus(@NonNull String key, boolean enabled) {
        JsonObject params = new JsonObject();
        params.addProperty("device_id", deviceIdGenerator.getDeviceId());
        params.addProperty(key, enabled);
        WrappedResponse response = connection.sendAPIPostRequest(PATH_USER_STATUS, params, 0);
        return response != null && response.success();
    }

    // Driver state reports: activity, parking, traffic, home events, ETA to home

    public static final String PATH_ACTIVITY_EVENTS = "/activity_events";
    public static final String PATH_PARKING = "/parking";
    public static final String PATH_TRAFFIC_STATUS = "/traffic_status";
    public static final String PATH_HOME_EVENTS = "/home_events";
    public static final String PATH_ETA_TO_HOME = "/eta_to_home";

    /** Tells the server the driver's detected activity (DetectedActivity type); true when the server took it. */
    @WorkerThread
    public boolean reportActivityEvent(int activityType, int confidence, long time) {
        // activity_type, confidence and time are sent as given; no location is attached.
        JsonObject params = new JsonObject();
        params.addProperty("activity_type", activityType);
        params.addProperty("confidence", confidence);
        params.addProperty("time", time);
        return postDriverState(PATH_ACTIVITY_EVENTS, params, null);
    }

    /** Tells the server that the driver parked (or drives again) at the location; true when the server took it. */
    @WorkerThread
    public boolean reportParking(boolean parked, @Nullable Location location, @Nullable Long wayPointId) {
        JsonObject params = new JsonObject();
        params.addProperty("parked", parked);
        // way_point_id is included only when a waypoint is given.
        if (wayPointId != null) {
            params.addProperty("way_point_id", wayPointId);
        }
        return postDriverState(PATH_PARKING, params, location);
    }

    /** Tells the server whether the driver is stuck in traffic; true when the server took it. */
    @WorkerThread
    public boolean reportTrafficStatus(boolean inTraffic, float averageSpeedMps, @Nullable Location location) {
        JsonObject params = new JsonObject();
        params.addProperty("in_traffic", inTraffic);
        params.addProperty("average_speed", averageSpeedMps);
        return postDriverState(PATH_TRAFFIC_STATUS, params, location);
    }

    /** Tells the server that the driver got to ("arrived") or left ("left") a home; true when the server took it. */
    @WorkerThread
    public boolean reportHomeEvent(long homeId, @NonNull String event, @NonNull String detectedBy, @Nullable Location location) {
        JsonObject params = new JsonObject();
        params.addProperty("home_id", homeId);
        params.addProperty("event", event);
        params.addProperty("detected_by", detectedBy);
        return postDriverState(PATH_HOME_EVENTS, params, location);
    }

    /** Sends the driver's estimated time to get home, in seconds; true when the server took it. */
    @WorkerThread
    public boolean reportEtaToHome(long homeId, long etaSeconds, double distanceMeters, @Nullable Location location) {
        JsonObject params = new JsonObject();
        params.addProperty("home_id", homeId);
        params.addProperty("eta", etaSeconds);
        params.addProperty("distance", distanceMeters);
        // eta goes in seconds and distance in metres, as the parameters take them.
        return postDriverState(PATH_ETA_TO_HOME, params, location);
    }

    /**
     * Adds device_id, and lat and lng when a location is given, to the caller's params object
     * itself, so that object is changed; success is read from the response the same way as in
     * reportLocations.
     */
    private boolean postDriverState(@NonNull String path, @NonNull JsonObject params, @Nullable Location location) {
        params.addProperty("device_id", deviceIdGenerator.getDeviceId());
        if (location != null) {
            params.addProperty("lat", location.getLatitude());
            params.addProperty("lng", location.getLongitude());
        }
        WrappedResponse response = connection.sendAPIPostRequest(path, params, 0);
        return response != null && response.success();
    }

    // Authentication

    public static final String PATH_USERS = "/users";
    /**
     * Phone, email and merchant logins all post here and differ only in their body fields; OIDC,
     * QR and token refresh use their own paths but go through the same login method.
     */
    public static final String PATH_SIGN_IN = PATH_USERS + "/sign_in";

    @WorkerThread
    @NonNull
    @Override
    public LoginResponse loginWithPhone(@NonNull String phone, @NonNull String verificationCode, @NonNull String countryCode) {
        JsonObject params = new JsonObject();
        params.addProperty("phone", phone);
        params.addProperty("verification_code", verificationCode);
        params.addProperty("country_code", countryCode);
        return login(PATH_SIGN_IN, params);
    }

    @WorkerThread
    @NonNull
    @Override
    public LoginResponse loginWithPhone(@NonNull String phone, @NonNull String pin, @Nullable String pushToken, @NonNull String appId) {
        JsonObject params = new JsonObject();
        params.addProperty("phone", phone);
        params.addProperty("pin", pin);
        params.addProperty("push_token", pushToken);
        params.addProperty("app_id", appId);
        return login(PATH_SIGN_IN, params);
    }

    @WorkerThread
    @NonNull
    @Override
    public LoginResponse loginWithEmail(@NonNull String email, @NonNull String password) {
        // The same as the three-argument form with no push token.
        return loginWithEmail(email, password, null);
    }

    @WorkerThread
    @NonNull
    @Override
    public LoginResponse loginWithEmail(@NonNull String email, @NonNull String password, @Nullable String pushToken) {
        JsonObject params = new JsonObject();
        params.addProperty("email", email);
        params.addProperty("password", password);
        params.addProperty("push_token", pushToken);
        return login(PATH_SIGN_IN, params);
    }

    @WorkerThread
    @NonNull
    @Override
    public LoginResponse loginWithMerchant(@NonNull String unionKey, @NonNull String epinKey, @Nullable String countryCode,
                                           @NonNull LoginMerchant merchant) {
        JsonObject params = new JsonObject();
        params.addProperty("union_key", unionKey);
        params.addProperty("epin", epinKey);
        params.addProperty("country_code", countryCode);
        params.addProperty("merchant_id", merchant.id);
        return login(PATH_SIGN_IN, params);
    }

    @WorkerThread
    @NonNull
    @Override
    public LoginResponse loginWithOidcToken(@NonNull String oidcToken, @NonNull String region) {
        JsonObject params = new JsonObject();
        params.addProperty("oidc_token", oidcToken);
        params.addProperty("region", region);
        // OIDC sign-in posts to "/users/oidc_sign_in", and its answer is read by the same login
        // method as the others.
        return login(PATH_USERS + "/oidc_sign_in", params);
    }

    @Override
    public void loginWithTokenAndSecret(@NonNull String token, @NonNull String secret, @NonNull LoginResultCallback callback) {
        // Runs login on the network executor and returns at once; the callback receives the result
        // on that executor's thread.
        executors.network().execute(() -> {
            JsonObject params = new JsonObject();
            params.addProperty("token", token);
            params.addProperty("secret", secret);
            callback.onLoginResult(login(PATH_USERS + "/qr_sign_in", params));
        });
    }

    @WorkerThread
    @Override
    public boolean requestVerificationCode(@NonNull String phone) {
        JsonObject params = new JsonObject();
        params.addProperty("phone", phone);
        // True when the post gives JSON back; the content of the answer is not read.
        return post(PATH_USERS + "/verification_code", params) != null;
    }

    @WorkerThread
    @Override
    public boolean requestPasswordReset(@NonNull String email) {
        JsonObject params = new JsonObject();
        params.addProperty("email", email);
        return post(PATH_USERS + "/password_reset", params) != null;
    }

    @WorkerThread
    @NonNull
    @Override
    public LoginResponse refreshTokens(@NonNull String refreshToken, @NonNull String accessToken, @NonNull String idToken) {
        JsonObject params = new JsonObject();
        params.addProperty("refresh_token", refreshToken);
        params.addProperty("access_token", accessToken);
        params.addProperty("id_token", idToken);
        // The answer is read as a login, so a refresh yields a LoginResponse with user, refresh
        // token and region, or a LoginError.
        return login(PATH_USERS + "/refresh_tokens", params);
    }

    @WorkerThread
    @Nullable
    @Override
    public User getUser() {
        String path = PATH_USERS + "/me";
        JSONObject json = handleGeneralResponse(new ResponseData(connection.sendAPIGetRequest(path, 0), path, "user"), null);
        return json == null ? null : User.fromJson(json.optJSONObject("user"));
    }

    @WorkerThread
    @Override
    public void logout() {
        // The answer is ignored; nothing here depends on whether the server signed the user out.
        connection.sendAPIPostRequest(PATH_USERS + "/sign_out", new JsonObject(), 0);
    }

    @WorkerThread
    @Nullable
    @Override
    public String uploadProfileImage(long userId, @NonNull byte[] jpegImage) {
        JSONObject json = upload(PATH_USERS + "/" + userId + "/image", "image", jpegImage);
        // The URL under "image_url", or null when the upload failed or the key is missing.
        return json == null ? null : json.optString("image_url", null);
    }

    /** Sends the file by the request queue and waits for the parsed answer; null when it failed. */
    @WorkerThread
    @Nullable
    private JSONObject upload(@NonNull String path, @NonNull String fileField, @NonNull byte[] file) {
        // Turns the queued upload's callback into a return value: success completes the future
        // with the parsed JSON, an error completes it with null, and join blocks the calling
        // worker thread until one of them happens.
        java.util.concurrent.CompletableFuture<JSONObject> answer = new java.util.concurrent.CompletableFuture<>();
        connection.uploadImageMultipartPostByQueue(path, fileField, file, new JsonObject(), null,
                new ObjectParserResponseCallback(path, new ResponseCallback() {
                    @Override
                    public void onSuccess(@NonNull JSONObject json) {
                        answer.complete(json);
                    }

                    @Override
                    public void onError(int statusCode, int responseCode, @NonNull String message) {
                        answer.complete(null);
                    }
                }));
        return answer.join();
    }

    @Nullable
    private JSONObject post(@NonNull String path, @NonNull JsonObject params) {
        // Shared POST helper that returns handleGeneralResponse's JSON or null.
        return handleGeneralResponse(new ResponseData(connection.sendAPIPostRequest(path, params, 0), path, null), null);
    }

    /** A login answer: the user with its token, or why it failed (a body saying "success": false is refused credentials). */
    @NonNull
    private LoginResponse login(@NonNull String path, @NonNull JsonObject params) {
        WrappedResponse response = connection.sendAPIPostRequest(path, params, 0);
        JSONObject json = response.getJsonContent();
        // The checks run in order, so a transport exception is reported as NETWORK_ERROR before
        // the body is looked at, even if some content was read.
        if (response.exception != null) {
            return LoginResponse.failure(LoginError.NETWORK_ERROR);
        }
        // Example: an HTTP success with the body {"success": false} gives INVALID_CREDENTIALS
        // without going through handleGeneralResponse.
        if (response.success() && json != null && !isSuccessResponse(json)) {
            return LoginResponse.failure(LoginError.INVALID_CREDENTIALS);
        }
        json = handleGeneralResponse(new ResponseData(response, path, "user"), null);
        // A handled answer without a "user" object, e.g. {"success": true}, counts as
        // SERVER_ERROR.
        if (json == null || json.optJSONObject("user") == null) {
            return LoginResponse.failure(LoginError.SERVER_ERROR);
        }
        // refresh_token and region are optional and become null when absent; the last argument is
        // always null here.
        return new LoginResponse(User.fromJson(json.optJSONObject("user")), json.optString("refresh_token", null),
                json.optString("region", null), null);
    }

    // Configuration, logs, task history, device configuration

    public static final String PATH_DEVICE_CONFIGURATION = "/device_configuration";

    @WorkerThread
    public void getConfiguration(@NonNull ResponseCallback callback) {
        // Synchronous despite the callback: the request runs on the calling thread, which
        // ConfigurationFetcher makes the network executor, and the result goes to the callback
        // through handleGeneralResponse.
        WrappedResponse response = connection.sendAPIGetRequest(PATH_CONFIGURATION, 0);
        handleGeneralResponse(new ResponseData(response, PATH_CONFIGURATION, "configuration"), callback);
    }

    public static final String PATH_LONG_PROCESS_REQUESTS = "/long_process_requests";

    /** The state of a long process ("state", and "result" once done), null when it could not be read. */
    @WorkerThread
    @Nullable
    public JSONObject getLongProcessStatus(@NonNull String processId) {
        String path = PATH_LONG_PROCESS_REQUESTS + "/" + processId;
        // Example: process "abc" gives "/long_process_requests/abc"; the handled answer is
        // returned whole, as in getResources.
        return handleGeneralResponse(new ResponseData(connection.sendAPIGetRequest(path, 0), path, "state"), null);
    }

    public static final String PATH_RESOURCES = "/resources";

    /** The merchant's texts under "resources", with their "version"; null when they could not be read. */
    @WorkerThread
    @Nullable
    public JSONObject getResources() {
        // Returns the whole handled answer, which ResourcesRepository.refresh reads for both
        // "resources" and "version".
        return handleGeneralResponse(new ResponseData(connection.sendAPIGetRequest(PATH_RESOURCES, 0), PATH_RESOURCES, "resources"), null);
    }

    @WorkerThread
    public boolean uploadLogs(long userId, @NonNull java.io.File logFile) {
        byte[] bytes;
        try {
            // Reads the whole log file into memory; a read failure returns false without sending
            // any request.
            bytes = java.nio.file.Files.readAllBytes(logFile.toPath());
        } catch (java.io.IOException e) {
            return false;
        }
        // Example: user 7 uploads to "/users/7/logs" with the file in the "log_file" part; the
        // result is true when upload returns JSON.
        return upload(PATH_USERS + "/" + userId + "/logs", "log_file", bytes) != null;
    }

    @WorkerThread
    @Nullable
    public JSONArray fetchHistoryTasks(long userId, int skip) {
        // skip goes as a query parameter, e.g. user 7 with skip 20 gives
        // "/users/7/task_history?skip=20".
        String path = PATH_USERS + "/" + userId + "/task_history?skip=" + skip;
        JSONObject json = handleGeneralResponse(new ResponseData(connection.sendAPIGetRequest(path, 0), path, "tasks"), null);
        return json == null ? null : json.optJSONArray("tasks");
    }

    public static final String PATH_ANALYTICS_EVENTS = "/analytics_events";
    public static final String PATH_NETWORK_EVENTS = "/network_events";

    public void reportAnalyticsEvent(@NonNull JsonObject event) {
        // Queued with no callback of the caller's, as are the network event and device
        // configuration reports below.
        connection.sendAPIPostRequestByQueue(PATH_ANALYTICS_EVENTS, event, 1,
                new ObjectParserResponseCallback(PATH_ANALYTICS_EVENTS, null));
    }

    public void reportNetworkEvents(@NonNull JsonObject traffic) {
        connection.sendAPIPostRequestByQueue(PATH_NETWORK_EVENTS, traffic, 1,
                new ObjectParserResponseCallback(PATH_NETWORK_EVENTS, null));
    }

    public void reportDeviceConfiguration(@NonNull JSONObject deviceConfiguration) {
        // The org.json object is turned into a Gson object through its text, because the
        // connection takes Gson bodies.
        JsonObject params = com.google.gson.JsonParser.parseString(deviceConfiguration.toString()).getAsJsonObject();
        connection.sendAPIPostRequestByQueue(PATH_DEVICE_CONFIGURATION, params, 1,
                new ObjectParserResponseCallback(PATH_DEVICE_CONFIGURATION, null));
    }
}
