/*
 * Adds to UserProvider the session's token accessors and a device-keystore store for an email and
 * password. Both keystore methods may throw, and each is also given a callback that is told when
 * the needed device authentication is missing or has expired.
 */
package evlaria.account;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.location.activityDetection.UserProvider;

/** The session's tokens and the biometric ("smart login") credential store. */
public interface UserCredentials extends UserProvider {
    @Nullable
    String getCredentials();

    @Nullable
    String getAuthenticationToken();

    boolean hasSmartLoginCredentials();

    boolean encryptAndStorePassword(@NonNull String email, @NonNull String keyName, @NonNull String password,
                                    @NonNull KeyStoreUtils.OnUserNotAuthenticatedCallback userNotAuthenticatedCallback)
            throws Exception;

    @NonNull
    Pair<String, String> getCredentialsWithFingerprint(@NonNull String alias,
                                                       @NonNull KeyStoreUtils.OnUserNotAuthenticatedCallback userNotAuthenticatedCallback)
            throws Exception;
}
