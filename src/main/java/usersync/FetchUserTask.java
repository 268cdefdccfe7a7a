/*
 * Fetches the user once through the account's auth API and stores it with updateUser. A null
 * response is logged under the login tag and leaves the stored user as it was.
 */
package usersync;

import androidx.annotation.NonNull;

import evlaria.account.UserAccount;
import evlaria.logging.BringgLog;
import evlaria.logging.LogTag;
import evlaria.models.User;

/** Fetches the driver's profile and keeps it as the account's user. */
public class FetchUserTask implements Runnable {
    @NonNull
    public final UserAccount account;

    public FetchUserTask(@NonNull UserAccount account) {
        this.account = account;
    }

    @Override
    public void run() {
        User user = account.authApi.getUser();
        if (user == null) {
            BringgLog.error(LogTag.LOGIN, "fetching user failed");
            return;
        }
        account.updateUser(user);
    }
}
