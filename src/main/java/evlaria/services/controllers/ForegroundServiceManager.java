package evlaria.services.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import evlaria.logging.BringgLog;
import evlaria.logging.LogTag;
import evlaria.providers.ForegroundServiceStateProvider;
import evlaria.providers.NotificationProviderWrapper;
import evlaria.services.ShiftForegroundService;

/**
 * Starts and stops the shift's foreground service; the service reports its start to the receiver
 * given here.
 */
public class ForegroundServiceManager implements ServiceController {
    @NonNull
    public final Context context;
    @NonNull
    public final NotificationProviderWrapper notificationProvider;
    @NonNull
    public final ForegroundServiceStateProvider stateProvider;
    @NonNull
    public final ResultReceiver resultReceiver;
    /** Set while the shift wants its service, so a service the system stopped can be brought back. */
    private volatile boolean shiftServiceRequested;

    public ForegroundServiceManager(@NonNull Context context,
                                    @NonNull NotificationProviderWrapper notificationProvider,
                                    @NonNull ForegroundServiceStateProvider stateProvider,
                                    @NonNull ResultReceiver resultReceiver) {
        this.context = context.getApplicationContext();
        this.notificationProvider = notificationProvider;
        this.stateProvider = stateProvider;
        this.resultReceiver = resultReceiver;
        ShiftForegroundService.setNotificationProvider(notificationProvider);
    }

    @Override
    public boolean isShiftServiceActive() {
        return stateProvider.isForegroundServiceRunning();
    }

    @Override
    public void startShiftService() {
        shiftServiceRequested = true;
        BringgLog.info(LogTag.START_SHIFT, "starting shift foreground service");
        Intent intent = new Intent(context, ShiftForegroundService.class);
        intent.putExtra(ShiftForegroundService.EXTRA_RESULT_RECEIVER, resultReceiver);
        ContextCompat.startForegroundService(context, intent);
    }

    @Override
    public void stopShiftService() {
        shiftServiceRequested = false;
        BringgLog.info(LogTag.END_SHIFT, "stopping shift foreground service");
        context.stopService(new Intent(context, ShiftForegroundService.class));
    }

    /** Starts the shift service again when the shift wants it and it is not running. */
    public void startSyncServiceIfNeeded() {
        if (shiftServiceRequested && !isShiftServiceActive()) {
            startShiftService();
        }
    }
}
