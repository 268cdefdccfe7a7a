/*
 * Performs an email login when run: the auth API call blocks for the server's answer, and the
 * account then interprets that answer for the current region and reports to the callback.
 */
package accounttasks;

import androidx.annotation.NonNull;

import evlaria.account.LoginCallback;
import evlaria.account.UserAccount;

/** Logs in with an email and password. */
public class EmailLoginTask implements Runnable {
    @NonNull
    public final UserAccount account;
    @NonNull
    public final String email;
    @NonNull
    public final String password;
    @NonNull
    public final LoginCallback callback;

    public EmailLoginTask(@NonNull UserAccount account, @NonNull String email, @NonNull String password,
                          @NonNull LoginCallback callback) {
        this.account = account;
        this.email = email;
        this.password = password;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The region is read when the task runs, not when it is built.
        account.handleLoginResponse(account.regionProvider.getRegion(),
                account.authApi.loginWithEmail(email, password), callback);
    }
}
