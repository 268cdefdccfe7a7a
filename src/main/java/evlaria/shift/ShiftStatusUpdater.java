/*
 * Tracks the driver's current shift and sends start, end and pending-shift requests through
 * ShiftsApi. Its state is kept in KeyValueStorage and ShiftStorage so that it can be read back
 * after a restart. getShift loads currentShift lazily from the stored current_shift_id. Server
 * JSON reaches updateShift through parseAndSetShiftResult; updateShift stores the shift, saves or
 * clears the stored id and remote flag, and starts the shift service when the shift is on. Two
 * flags, persisted under start_shift_mode and end shift mode, mark start and end requests in
 * flight, and the start flag counts only within ten seconds of the last start request. The
 * ShiftsFetcher created here reads this state back through the listener interface.
 */
package evlaria.shift;

import android.location.Location;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.adapters2.AnimationEndAction;

import evlaria.actions.UserStateActionsProvider;
import evlaria.connection.http.api.ShiftsApi;
import evlaria.connection.http.callbacks.HttpResponseCallback;
import evlaria.connection.http.callbacks.ResponseCallback;
import evlaria.logging.BringgLog;
import evlaria.logging.LogTag;
import evlaria.models.enums.DriverActionRule;
import evlaria.providers.BatteryStateProvider;
import evlaria.providers.ConfigProvider;
import evlaria.services.controllers.ServiceController;
import evlaria.storage.kvs.KeyValueStorage;
import evlaria.util.Executors;

import shiftcallbacks.EndShiftResponseCallback;
import shiftcallbacks.ShiftStatusCallback;
import shiftcallbacks.StartShiftResponseCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShiftStatusUpdater implements ShiftStatusProvider, ShiftsFetcher.ShiftStateListener {

    @NonNull
    public final ShiftsApi shiftsApi;
    @NonNull
    public final BatteryStateProvider batteryStateProvider;
    @NonNull
    public final ShiftStorage shiftStorage;
    @NonNull
    public final KeyValueStorage keyValueStorage;
    @NonNull
    public final Executors executors;
    @NonNull
    public final ConfigProvider configProvider;

    public final String driverId;
    @Nullable
    public Shift currentShift;
    public List<Achievement> achievements;
    public boolean waitingForStartShiftResponse;
    public boolean waitingForEndShiftResponse;

    public ShiftsFetcher shiftsFetcher;
    public Shift pendingShift;

    @NonNull
    public final ServiceController serviceController;

    public ShiftStatusUpdater(@NonNull ShiftsApi shiftsApi,
                              @NonNull ShiftStorage shiftStorage,
                              @NonNull KeyValueStorage keyValueStorage,
                              @NonNull BatteryStateProvider batteryStateProvider,
                              @NonNull String driverId,
                              @NonNull ServiceController serviceController,
                              @NonNull ConfigProvider configProvider,
                              @NonNull Executors executors) {
        this.shiftsApi = shiftsApi;
        this.batteryStateProvider = batteryStateProvider;
        this.shiftStorage = shiftStorage;

        this.keyValueStorage = keyValueStorage;
        this.driverId = driverId;
        // The persisted start flag is restored only if the last start request is under ten seconds
        // old. A flag left set by an earlier run therefore expires instead of blocking new start
        // requests.
        waitingForStartShiftResponse = keyValueStorage.getBoolean("start_shift_mode", false) && wasStartShiftRequestedRecently();
        waitingForEndShiftResponse = keyValueStorage.getBoolean("end shift mode", false);

        this.serviceController = serviceController;
        this.executors = executors;
        shiftsFetcher = new ShiftsFetcher(shiftsApi, this, serviceController);
        this.configProvider = configProvider;
    }

    public void syncShiftStateWithServerForceBypassQueue(@NonNull GetShiftResultCallback resultCallback) {
        shiftsFetcher.syncShiftStateWithServerForceBypassQueue(driverId, new ShiftStatusCallback(this, resultCallback));
    }

    /**
     * Unlike the raw field, this applies the ten-second window, so a start request that gets no
     * answer stops counting as pending after that time.
     */
    public boolean isWaitingForStartShift() {
        return waitingForStartShiftResponse && wasStartShiftRequestedRecently();
    }

    @Override
    public boolean hasPendingRequestsStartEndShift() {
        return isWaitingForStartShift() || isWaitingForEndShiftResponse();
    }

    @Override
    public boolean hasPendingShiftStateRequests() {
        // Reads the raw flags without the time window, so it can stay true longer than
        // hasPendingRequestsStartEndShift. ShiftsFetcher uses it when choosing the queued status
        // request.
        return waitingForStartShiftResponse || waitingForEndShiftResponse;
    }

    @Override
    public boolean isWaitingForEndShiftResponse() {
        return waitingForEndShiftResponse;
    }

    @NonNull
    @Override
    public Shift getShift() {
        // Loads only once. When no id is stored, or ShiftStorage has no shift for that id, an
        // empty off shift is cached instead, so callers never receive null.
        if (currentShift == null) {
            long id = keyValueStorage.getLong("current_shift_id");
            if (id == 0) {
                currentShift = new Shift();
            } else {
                currentShift = shiftStorage.getShiftById(id);
                if (currentShift == null) {
                    currentShift = new Shift();
                }
            }
        }
        return currentShift;
    }

    @Override
    public boolean isOnShift() {
        return getShift().isOn();
    }


    public List<Shift> fetchShiftsHistory() throws JSONException {
        return shiftsFetcher.fetchShiftsHistory();
    }

    @NonNull
    @Override
    public Shift parseAndSetShiftResult(@Nullable JSONObject jsonObject) {
        ShiftResult shiftResult = new ShiftResult(jsonObject);
        Shift shift = shiftResult.shift;
        achievements = shiftResult.achievements;

        // A shift reported as belonging to another device is replaced by an empty shift, which
        // updateShift then treats as ended. The exception is when this device recorded a remotely
        // started shift.
        if (shift.differentDevice && !shiftStartedFromRemote()) {
            BringgLog.info(LogTag.GET_SHIFT, "different device");
            shift = new Shift();
        }

        updateShift(shift);
        return shift;
    }


    public void endShift(@NonNull EndShiftCallback resultCallback, @Nullable Location currentLocation) {
        // Fails with code 8 when the before-end-shift actions were not displayed and with code 7
        // when mandatory ones are unfulfilled. In both cases it fails before any state changes.
        if (!getUserStateActionsProvider().areActionsDisplayed(DriverActionRule.BEFORE_END_SHIFT)) {
            BringgLog.error(LogTag.END_SHIFT, "failed - actions not displayed");
            resultCallback.onEndShiftFailure(8);
            return;
        }

        if (getUserStateActionsProvider().areMandatoryActionsNotFulfilled(DriverActionRule.BEFORE_END_SHIFT)) {
            BringgLog.error(LogTag.END_SHIFT, "failed - actions not fulfilled");
            resultCallback.onEndShiftFailure(7);
            return;
        }

        BringgLog.info(LogTag.END_SHIFT, "endShift called, starting end shift request logic");

        // The shift is ended locally before the request is sent, so local state is already off
        // whatever the server answers.
        endShiftLocally();

        // The flag is also saved to storage, so the constructor restores the pending end after a
        // restart.
        if (!isWaitingForEndShiftResponse()) {
            BringgLog.debug("ShiftStatusProvider", "waiting for end shift response");
            waitingForEndShiftResponse = true;
            keyValueStorage.save("end shift mode", true);
        }

        shiftsApi.endShift(batteryStateProvider.getBatteryState().getLevel(),
                currentLocation,
                new EndShiftResponseCallback(this, resultCallback));
    }

    public void startShiftAndWaitForApproval(boolean pretending,
                                             @NonNull StartShiftCallback startShiftCallback) {
        // Uses the same failure codes as endShift, 8 and then 7, and forwards the pretending flag
        // to the callback.
        if (!getUserStateActionsProvider().areActionsDisplayed(DriverActionRule.BEFORE_START_SHIFT)) {
            BringgLog.error("startShiftAndWaitForApproval", "failed - actions not displayed");
            startShiftCallback.onShiftStartFailedWithOptionToForceNewShift(pretending, 8);
            return;
        }
        if (getUserStateActionsProvider().areMandatoryActionsNotFulfilled(DriverActionRule.BEFORE_START_SHIFT)) {
            BringgLog.error("startShiftAndWaitForApproval", "failed - actions not fulfilled");
            startShiftCallback.onShiftStartFailedWithOptionToForceNewShift(pretending, 7);
            return;
        }

        requestStartShift(pretending, false, startShiftCallback);
    }

    /**
     * Sends the request with notifyServer set to true and no callback, and skips the
     * required-action checks that startShiftAndWaitForApproval makes.
     */
    public void startShiftAndNotifyServer(boolean pretending) {
        requestStartShift(pretending, true, null);
    }

    public void requestStartShift(boolean pretending, boolean notifyServer, @Nullable StartShiftCallback resultCallback) {
        // Only one start request is sent at a time. Nothing is sent while an earlier one is still
        // inside its ten-second window or while a shift is already on; a callback is told the
        // shift started only in the on case.
        if (!isWaitingForStartShift() && !isOnShift()) {
            stopWaitingForEndShiftResponse();
            BringgLog.debug("ShiftStatusProvider", "start waiting for start shift response");
            waitingForStartShiftResponse = true;
            // The timestamp is saved along with the flag because isWaitingForStartShift and the
            // constructor both measure the ten-second window from it.
            keyValueStorage.save("key_last_start_shift_ms", System.currentTimeMillis());
            keyValueStorage.save("start_shift_mode", true);
            // The pending shift's id is sent when one exists, and 0 otherwise.
            shiftsApi.startShift((pendingShift != null ? pendingShift.getId() : 0)
                    , driverId, pretending, notifyServer, new StartShiftResponseCallback(this, resultCallback));
        } else {
            BringgLog.warn("ShiftStatusProvider", "startShiftAndMonitorResponseStatus - cannot request start shift: isWaitingForStartShiftResponse = " + isWaitingForStartShift() + ", isOnShift = " + isOnShift());
            if (resultCallback != null && isOnShift()) {
                resultCallback.onShiftStarted();
            }
        }
    }

    public void requestCreatePendingShift(boolean justPretending, @NonNull CreatePendingShiftCallback createPendingShiftCallback) {
        // A created pending shift is kept until updateShift receives a non-zero server id or
        // startShiftFromRemote runs; a failed creation clears it.
        shiftsApi.createPendingShift(driverId, justPretending, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                ShiftResult shiftResult = new ShiftResult(result);
                pendingShift = shiftResult.shift;
                createPendingShiftCallback.onPendingShiftCreated(pendingShift);
            }

            @Override
            public void onError(int code, int responseCode, String message) {
                BringgLog.error("Start pending shift", "onErrorStartPendingShift, responseCode=" + responseCode);
                pendingShift = null;
                createPendingShiftCallback.onPendingShiftCreationFailed(responseCode);
            }
        });
    }

    public boolean shiftStartedFromRemote() {
        return keyValueStorage.getBoolean("pref_shift_from_remote", false);
    }

    /**
     * Builds the shift locally from the given id with its start set to now. It marks the shift as
     * remotely started, so parseAndSetShiftResult keeps it even when the different-device flag is
     * set, and then starts the shift service.
     */
    public void startShiftFromRemote(long shiftId) {
        stopWaitingForEndShiftResponse();
        currentShift = new Shift(shiftId);
        currentShift.start();
        keyValueStorage.save("pref_shift_from_remote", true);
        keyValueStorage.save("current_shift_id", shiftId);
        persistShift(currentShift);
        pendingShift = null;
        startShiftStateLogic();
    }

    public void getShiftStatusFromRemote(@NonNull GetShiftResultCallback getShiftResultCallback) {
        shiftsFetcher.getShiftStatusFromRemote(driverId, new ShiftStatusCallback(this, getShiftResultCallback));
    }

    public void shiftAck(int ackType, long ackId, String status, @Nullable HttpResponseCallback callback) {
        shiftsApi.shiftAck(ackType, ackId, driverId, status, callback);
    }

    public final void updateShift(@NonNull Shift shift) {
        BringgLog.info("ShiftStatusProvider", "updating shift\n  local=" + currentShift + "\nupdated=" + shift);
        currentShift = shift;
        long serverShiftId = shift.getId();
        // Every update is persisted, including an empty shift.
        persistShift(shift);

        if (serverShiftId != 0) {
            pendingShift = null;
        }

        // An id of 0 or an off shift ends the wait for an end response and clears the stored id
        // and remote flag. An on shift saves them and starts the shift service; for example, id 5
        // with a start time and end 0 takes the second branch.
        if (serverShiftId == 0 || shift.isOff()) {
            BringgLog.info(LogTag.END_SHIFT, "got shift ended response from remote");
            stopWaitingForEndShiftResponse();
            keyValueStorage.remove("pref_shift_from_remote");
            keyValueStorage.remove("current_shift_id");
        } else if (shift.isOn()) {
            BringgLog.info(LogTag.START_SHIFT, "got started shift response from remote");
            keyValueStorage.save("current_shift_id", serverShiftId);
            keyValueStorage.save("pref_shift_from_remote", true);
            startShiftStateLogic();
        }
    }

    public boolean wasStartShiftRequestedRecently() {
        long lastStartShiftTimestamp = keyValueStorage.getLong("key_last_start_shift_ms");
        // True when the last start request was saved less than 10000 ms ago. For example, a
        // request saved at 1000 checked at 9000 gives 8000, which returns true.
        return System.currentTimeMillis() - lastStartShiftTimestamp < 10000;
    }

    @Override
    public long getShiftIdByRule(@NonNull DriverActionRule rule) {
        long shiftId = 0;

        // Before a start, the pending shift's id is used; before an end, the cached shift's id or
        // else the stored id. Any other rule, or having no pending shift, gives 0.
        switch (rule) {
            case BEFORE_START_SHIFT:
                if (pendingShift != null) {
                    shiftId = pendingShift.getId();
                }
                break;
            case BEFORE_END_SHIFT:
                if (currentShift != null) {
                    shiftId = currentShift.getId();
                } else {
                    shiftId = keyValueStorage.getLong("current_shift_id");
                }
                break;
        }

        return shiftId;
    }

    public List<Achievement> getAchievements() {
        return achievements;
    }

    public final UserStateActionsProvider getUserStateActionsProvider() {
        return configProvider.getConfiguration().getUserStateActionsProvider();
    }

    /**
     * Changes only an on shift: its end is stamped with the current time and persisted. The stored
     * id and remote flag are then removed. getShift returns the cached field, so the local
     * variable refers to the same object.
     */
    public void endShiftLocally() {
        Shift currentShift = getShift();
        if (currentShift != null && currentShift.isOn()) {
            currentShift.end();
            persistShift(currentShift);
            final long duration = currentShift.getTimeFromStart();
            keyValueStorage.remove("pref_shift_from_remote");
            keyValueStorage.remove("current_shift_id");
            BringgLog.info(LogTag.END_SHIFT,
                    "shift ended locally"
                            + ", shift=" + currentShift
                            + ", time on shift=" + DateUtils.formatElapsedTime(duration / 1000));
        }
    }

    public void startShiftStateLogic() {
        BringgLog.info(LogTag.START_SHIFT, "startShiftStateLogic, starting foreground service now"
                + ", currentForegroundServiceState=" + (serviceController.isShiftServiceActive() ? "RUNNING" : "DOWN"));
        serviceController.startShiftService();
    }

    public final void persistShift(Shift shift) {
        if (shift != null) {
            // A null shift is ignored. The write is handed to the disk executor together with this
            // updater and the shift, so it runs off the calling thread.
            executors.disk().execute(new AnimationEndAction(this, shift));
        }
    }

    public void stopShiftService() {
        // Clears the end-response wait, both in memory and in storage, before stopping the
        // service.
        stopWaitingForEndShiftResponse();
        serviceController.stopShiftService();
    }

    public void stopWaitingForEndShiftResponse() {
        BringgLog.debug("ShiftStatusProvider", "stopped waiting for end shift response");
        waitingForEndShiftResponse = false;
        // Persisting false stops the constructor from restoring the wait on the next start.
        keyValueStorage.save("end shift mode", false);
    }

}
