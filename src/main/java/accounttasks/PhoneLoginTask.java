/*
 * Performs a phone login when run, with the code the server sent after a mode 1
 * AccountRequestTask. The blocking auth API call gets the server's answer, and the account
 * interprets it for the region current at run time before it reports to the callback.
 */
package accounttasks;

import androidx.annotation.NonNull;

import evlaria.account.LoginCallback;
import evlaria.account.UserAccount;

/** Logs in with a phone number and the code the server sent to it. */
public class PhoneLoginTask implements Runnable {
    @NonNull
    public final UserAccount account;
    @NonNull
    public final String phone;
    @NonNull
    public final String verificationCode;
    @NonNull
    public final String countryCode;
    @NonNull
    public final LoginCallback callback;

    public PhoneLoginTask(@NonNull UserAccount account, @NonNull String phone, @NonNull String verificationCode,
                          @NonNull String countryCode, @NonNull LoginCallback callback) {
        this.account = account;
        this.phone = phone;
        this.verificationCode = verificationCode;
        this.countryCode = countryCode;
        this.callback = callback;
    }

    @Override
    public void run() {
        account.handleLoginResponse(account.regionProvider.getRegion(),
                account.authApi.loginWithPhone(phone, verificationCode, countryCode), callback);
    }
}
