/*
 * Requests the driver's shift status from ShiftsApi and chooses the request path from the
 * listener's state, which ShiftStatusUpdater supplies. Until stateInitialized is set, a request
 * that arrives while another is pending is not sent. Its callback is stored in pendingCallback
 * instead, and a later arrival replaces an earlier one. waitingForShiftFromServer is set before
 * each status request; together with the listener's start and end flags, it decides whether
 * requests count as pending.
 */
package evlaria.shift;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.connection.http.api.ShiftsApi;
import evlaria.logging.BringgLog;
import evlaria.logging.LogTag;
import evlaria.services.controllers.ServiceController;

import shiftcallbacks.ShiftStatusForwarder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles shift-specific synchronization tasks between the SDK and the remote server.
 */
public class ShiftsFetcher {

    public boolean waitingForShiftFromServer;
    public boolean stateInitialized;
    @NonNull
    public final ShiftStateListener listener;
    @Nullable
    public GetShiftResultCallback pendingCallback;
    @NonNull
    public final ServiceController serviceController;
    @NonNull
    public final ShiftsApi api;

    /**
     * Lets the fetcher read its owner's shift state and hand it server JSON to parse and store.
     */
    public interface ShiftStateListener {
        @NonNull Shift getShift();
        @NonNull Shift parseAndSetShiftResult(@Nullable JSONObject jsonObject);
        boolean isOnShift();
        boolean hasPendingRequestsStartEndShift();
        boolean hasPendingShiftStateRequests();
    }

    public ShiftsFetcher(@NonNull ShiftsApi api,
                         @NonNull ShiftStateListener listener,
                         @NonNull ServiceController serviceController) {
        this.listener = listener;
        this.api = api;
        this.serviceController = serviceController;
    }

    public final void fetchShiftStatus(String driverId, @NonNull GetShiftResultCallback resultCallback) {
        waitingForShiftFromServer = true;
        boolean hasPendingRequests = listener.hasPendingShiftStateRequests();
        boolean onShift = listener.isOnShift();
        boolean serviceActive = serviceController.isShiftServiceActive();
        // The queued request is used only when a start or end request is in flight, a shift is on
        // and the shift service is running. Any other combination goes straight to the server,
        // with the callback wrapped in a ShiftStatusForwarder.
        if (hasPendingRequests && onShift && serviceActive) {
            BringgLog.info(LogTag.GET_SHIFT, "using queue - onShift=" + onShift
                    + ", shiftServiceActive=" + serviceActive
                    + ", hasPendingShiftStateRequests=" + hasPendingRequests);

            api.getShiftStatusByQueue(driverId, new ShiftStatusResponseCallback(this, resultCallback));
        } else {
            BringgLog.info(LogTag.GET_SHIFT, "not using queue - onShift=" + onShift
                    + ", shiftServiceActive=" + serviceActive
                    + ", hasPendingShiftStateRequests=" + hasPendingRequests);

            waitingForShiftFromServer = true;
            api.getShiftStatusWithoutQueue(driverId, new ShiftStatusResponseCallback(this, new ShiftStatusForwarder(this, resultCallback)));
        }
    }

    public boolean hasPendingRequests() {
        // True while a status request is in flight, or while a start or end request is pending
        // under the listener's timing rules.
        return waitingForShiftFromServer || listener.hasPendingRequestsStartEndShift();
    }

    public List<Shift> fetchShiftsHistory() throws JSONException {
        return api.fetchShiftsHistory();
    }

    public void getShiftStatusFromRemote(@NonNull String driverId, @NonNull GetShiftResultCallback getShiftResultCallback) {
        // The check is repeated under the object lock, so concurrent first calls either send one
        // request or store their callback. Once stateInitialized is true, requests are sent
        // without this check.
        if (!stateInitialized) {
            synchronized (this) {
                if (!stateInitialized) {
                    if (hasPendingRequests()) {
                        pendingCallback = getShiftResultCallback;
                        BringgLog.info(LogTag.GET_SHIFT, "ignoring request, hasPendingRequests");
                        return;
                    }
                    fetchShiftStatus(driverId, getShiftResultCallback);
                    BringgLog.info(LogTag.GET_SHIFT, "getShiftStatusFromRemote isShiftStateInitialized = false");
                    return;
                }
            }
        }

        fetchShiftStatus(driverId, getShiftResultCallback);
    }

    public boolean hasWaitingForGetShiftFromServer() {
        return waitingForShiftFromServer;
    }

    public void syncShiftStateWithServerForceBypassQueue(String driverId, @NonNull GetShiftResultCallback getShiftResultCallback) {
        // Uses the same gate as getShiftStatusFromRemote, but always sends the unqueued request
        // and passes the callback on without a forwarder.
        if (!stateInitialized) {
            synchronized (this) {
                if (!stateInitialized) {
                    if (hasPendingRequests()) {
                        pendingCallback = getShiftResultCallback;
                        BringgLog.info(LogTag.GET_SHIFT, "ignoring request, hasPendingRequests");
                        return;
                    }
                    waitingForShiftFromServer = true;
                    api.getShiftStatusWithoutQueue(driverId, new ShiftStatusResponseCallback(this, getShiftResultCallback));
                    BringgLog.info(LogTag.GET_SHIFT, "syncShiftStateWithServerForceBypassQueue isShiftStateInitialized = false");
                    return;
                }
            }
        }

        waitingForShiftFromServer = true;
        api.getShiftStatusWithoutQueue(driverId, new ShiftStatusResponseCallback(this, getShiftResultCallback));
    }
}
