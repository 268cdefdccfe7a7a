/*
 * Runs one blocking account request against the auth API, logs whether the server accepted it, and
 * hands the outcome to the caller's callback as a result object whose error is null on success and
 * SERVER_ERROR otherwise. The callback gets a different result type per mode, which is why the raw
 * callback is called unchecked.
 */
package accounttasks;

import androidx.annotation.NonNull;

import evlaria.account.PhoneVerificationCodeRequest;
import evlaria.account.ResetPasswordRequestCallback;
import evlaria.account.UserAccount;
import evlaria.content.ResultCallback;
import evlaria.logging.BringgLog;
import evlaria.logging.LogTag;

/** Mode 1 asks the server to send a login code to a phone; mode 0 a password reset to an email. */
public class AccountRequestTask implements Runnable {
    @NonNull
    public final UserAccount account;
    @NonNull
    public final String value;
    @NonNull
    public final ResultCallback result;
    /**
     * Only 1 selects the phone code request; every other value, 0 included, falls through to the
     * password reset.
     */
    public final int mode;

    public AccountRequestTask(@NonNull UserAccount account, @NonNull String value, @NonNull ResultCallback result, int mode) {
        this.account = account;
        this.value = value;
        this.result = result;
        this.mode = mode;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        if (mode == 1) {
            boolean sent = account.authApi.requestVerificationCode(value);
            BringgLog.info(LogTag.LOGIN, "verification code requested, sent=" + sent);
            result.onResult(new PhoneVerificationCodeRequest(sent ? null : PhoneVerificationCodeRequest.Error.SERVER_ERROR));
        } else {
            boolean sent = account.authApi.requestPasswordReset(value);
            BringgLog.info(LogTag.LOGIN, "password reset requested, sent=" + sent);
            result.onResult(new ResetPasswordRequestCallback(sent ? null : ResetPasswordRequestCallback.Error.SERVER_ERROR));
        }
    }
}
