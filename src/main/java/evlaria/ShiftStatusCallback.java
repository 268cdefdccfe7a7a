/*
 * Reconciles local shift state with a shift status fetched from the server. It then relays the
 * outcome to an optional caller callback on the main thread through ShiftStatusNotifier. The
 * client's status updater, foreground-service provider and shift flags drive the decisions.
 */
package evlaria;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.logging.BringgLog;
import evlaria.logging.LogTag;
import evlaria.shift.GetShiftResultCallback;
import evlaria.shift.Shift;

public class ShiftStatusCallback implements GetShiftResultCallback {
    public final BringgSDKClient client;
    public final GetShiftResultCallback callback;

    public ShiftStatusCallback(BringgSDKClient client, GetShiftResultCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onGetShiftStatusFailed(@Nullable Shift shift) {
        if (callback != null) {
            // Type 1 makes the notifier call onGetShiftStatusFailed on the main thread. Nothing is
            // posted when no callback was given.
            client.sdkExecutors.mainThread().execute(new ShiftStatusNotifier(this, shift, 1));
        }
    }

    @Override
    public void onGetShiftStatusResult(@NonNull Shift shift) {
        // While a start or end request is still pending, the server answer is dropped entirely,
        // and the caller's callback is not invoked either.
        if (client.shiftStatusUpdater.hasPendingRequestsStartEndShift()) {
            BringgLog.info(LogTag.GET_SHIFT, "got shift status from remote hasPendingRequestsStartEndShift = true");
            return;
        }
        boolean isForegroundServiceOn = client.foregroundServiceStateProvider.isForegroundServiceRunning();
        BringgLog.info(LogTag.GET_SHIFT, "got shift status from remote localOnShift=" + client.isOnShift() + ", remoteOnShift=" + shift.isOn() +
                ", startedShiftLogic=" + client.shiftLogicStarted +
                ", shiftServiceOnForeground=" + isForegroundServiceOn);

        // Shift logic is started when the server says on and either the logic never started or the
        // foreground service is not running. For example, started logic with a stopped service
        // still triggers a start.
        if (shift.isOn() && (!client.shiftLogicStarted || !isForegroundServiceOn)) {
            BringgLog.info(LogTag.GET_SHIFT, "starting shift logic after server shift result, was locally on shift, server confirmed shift is on, startedShiftLogic=" + client.shiftLogicStarted +
                    ", shiftServiceOnForeground=" + isForegroundServiceOn);

            client.shiftStatusUpdater.startShiftStateLogic();
        } else if (shift.isOn()) {
            BringgLog.info(LogTag.GET_SHIFT, "remote state is on shift, local is the same, everything is started already, ignoring response");
        }

        // This is checked separately from isOn, after any start step. An off result ends the local
        // shift before the caller is notified.
        if (shift.isOff()) {
                BringgLog.info(LogTag.END_SHIFT, "ended shift after shift status response from server");
                client.onShiftEnded();
        }

        if (callback != null) {
            // Type 0 makes the notifier deliver the shift through onGetShiftStatusResult on the
            // main thread.
            client.sdkExecutors.mainThread().execute(new ShiftStatusNotifier(this, shift, 0));
        }
    }
}
