package evlaria;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.connection.http.callbacks.ResponseCallback;

/** Registers this device for the server's push messages. */
public interface RemotePushActions {
    void registerToPushNotificationService(@NonNull String pushKey, @NonNull String type,
                                           @Nullable ResponseCallback responseCallback);
}
