package evlaria.providers;

import android.app.Notification;
import android.content.Context;

import androidx.annotation.NonNull;

/** The host app's notification shown while the shift's foreground service runs. */
public interface NotificationProvider {
    @NonNull
    Notification getShiftNotification(@NonNull Context context);
}
