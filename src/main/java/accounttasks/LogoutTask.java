/*
 * Ends the session in two steps: the server logout call, then the credential listener's
 * notification, so local credentials are cleared only after the server call returns, whatever it
 * returned.
 */
package accounttasks;

import androidx.annotation.NonNull;

import evlaria.account.UserAccount;
import evlaria.connection.http.api.AuthenticationApi;

/** Logs the session out on the server, then clears it locally. */
public class LogoutTask implements Runnable {
    @NonNull
    public final UserAccount account;
    @NonNull
    public final AuthenticationApi authenticationApi;

    public LogoutTask(@NonNull UserAccount account, @NonNull AuthenticationApi authenticationApi) {
        this.account = account;
        this.authenticationApi = authenticationApi;
    }

    @Override
    public void run() {
        authenticationApi.logout();
        account.credentialListener.onCredentialsCleared();
    }
}
