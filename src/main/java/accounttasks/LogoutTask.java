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
    public final int kind;

    public LogoutTask(@NonNull UserAccount account, @NonNull AuthenticationApi authenticationApi, int kind) {
        this.account = account;
        this.authenticationApi = authenticationApi;
        this.kind = kind;
    }

    @Override
    public void run() {
        authenticationApi.logout();
        account.credentialListener.onCredentialsCleared();
    }
}
