/*
 * Android service that runs for the shift. onCreate and onDestroy set and clear a static running
 * flag, which is read through isRunning. onStartCommand goes into the foreground with a
 * notification from the provider set statically beforehand. It then sends RESULT_STARTED to the
 * ResultReceiver passed in the start intent.
 */
package evlaria.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.ResultReceiver;

import androidx.annotation.Nullable;

import evlaria.logging.BringgLog;
import evlaria.logging.LogTag;
import evlaria.providers.NotificationProvider;

/**
 * Keeps the app in the foreground while on shift. Once in the foreground it tells the receiver it
 * was started with, which starts the shift-time work.
 */
public class ShiftForegroundService extends Service {
    public static final String EXTRA_RESULT_RECEIVER = "result_receiver";
    public static final int NOTIFICATION_ID = 7001;
    public static final int RESULT_STARTED = 1;

    /**
     * Static and volatile so other components can read it without a binding or a reference to the
     * instance.
     */
    private static volatile boolean running;
    @Nullable
    private static volatile NotificationProvider notificationProvider;

    public static boolean isRunning() {
        return running;
    }

    public static void setNotificationProvider(@Nullable NotificationProvider provider) {
        notificationProvider = provider;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        NotificationProvider provider = notificationProvider;
        // With no provider set, startForeground is skipped and the service is not put in the
        // foreground.
        if (provider != null) {
            Notification notification = provider.getShiftNotification(this);
            startForeground(NOTIFICATION_ID, notification);
        }
        BringgLog.info(LogTag.START_SHIFT, "shift foreground service started");
        // The system restarts a sticky service with a null intent, so no receiver is told on such
        // a restart.
        ResultReceiver receiver = intent == null ? null : intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
        if (receiver != null) {
            receiver.send(RESULT_STARTED, null);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        stopForeground(true);
        BringgLog.info(LogTag.END_SHIFT, "shift foreground service stopped");
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
