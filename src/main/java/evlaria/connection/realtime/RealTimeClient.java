/*
 * The operations the SDK client uses on the realtime connection: start or stop it, check whether
 * it is open and subscribed and when it last heard from the server, send a location, and pass on
 * credential changes.
 */
package evlaria.connection.realtime;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.models.LocationReportData;
import evlaria.models.User;

/** The realtime connection to the server, as the SDK client drives it. */
public interface RealTimeClient {
    void connect();

    void disconnect();

    boolean isConnected();

    boolean isSubscribed();

    long getLastEventTime();

    void reportLocation(@NonNull LocationReportData locationReportData);

    void onCredentialsUpdated(@NonNull String region, @Nullable User user, @Nullable String accessToken, @Nullable String refreshToken);

    void onCredentialsCleared();
}
