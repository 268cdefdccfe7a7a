/*
 * Supplies the shift foreground service's notification: the host provider's notification when one
 * is set, otherwise an ongoing, low-importance notification on the SDK's own channel, which is
 * created first on Android O and later.
 */
package evlaria.providers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

/**
 * Hands on the host app's shift notification; without a host provider a plain notification on the
 * SDK's own channel stands for it.
 */
public class NotificationProviderWrapper implements NotificationProvider {
    public static final String CHANNEL_ID = "shift_service";

    public final NotificationProvider provider;

    public NotificationProviderWrapper(NotificationProvider provider) {
        this.provider = provider;
    }

    @NonNull
    @Override
    public Notification getShiftNotification(@NonNull Context context) {
        if (provider != null) {
            return provider.getShiftNotification(context);
        }
        // Channels exist only from Android O on, and Android treats creating an existing channel
        // as an update, so each call can repeat it and still leave one channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Shift", NotificationManager.IMPORTANCE_LOW));
        }
        // Ongoing keeps the user from swiping the notification away while the shift runs.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle("On shift")
                .setOngoing(true)
                .build();
    }
}
