/*
 * Every call builds a new BringgSDKClient from the seven collaborators and returns it as
 * BringgSDK. Nothing is cached, so two calls give two independent clients.
 */
package evlaria;

import android.content.Context;

import androidx.annotation.NonNull;

import evlaria.account.LoginStateListener;
import evlaria.connection.realtime.api.RealTimeEventCallback;
import evlaria.providers.NotificationProvider;
import evlaria.providers.TaskProvider;
import evlaria.tasks.TaskMemoryStorage;

import org.jetbrains.annotations.Contract;

public class LeanBringgSDKFactory {

    /**
     * The contract annotation records that the result is a fresh object for any arguments. All
     * seven parameters are marked non-null.
     */
    @NonNull
    @Contract("_, _, _, _, _, _, _ -> new")
    public static BringgSDK init(
            @NonNull Context context,
            @NonNull TaskProvider taskProvider,
            @NonNull TaskMemoryStorage taskMemoryStorage,
            @NonNull RealTimeEventCallback realTimeCallback,
            @NonNull PermissionVerifier permissionVerifier,
            @NonNull NotificationProvider notificationProvider,
            @NonNull LoginStateListener loginStateListener
    ) {
        return new BringgSDKClient(
                context,
                taskProvider,
                taskMemoryStorage,
                realTimeCallback,
                permissionVerifier,
                notificationProvider,
                loginStateListener
        );
    }
}
