/*
 * The callback for a QR-code login. It keeps the region the code was issued for and passes each
 * login response, with that region and the caller's LoginCallback, to
 * UserAccount.handleLoginResponse, the same handler the OpenID Connect login task uses.
 */
package qrlogin;

import androidx.annotation.NonNull;

import evlaria.account.LoginCallback;
import evlaria.account.LoginResponse;
import evlaria.account.LoginResultCallback;
import evlaria.account.UserAccount;

/** Turns the answer to a QR-code login into the session of the code's region. */
public class QrCodeLoginCallback implements LoginResultCallback {
    @NonNull
    public final UserAccount account;
    @NonNull
    public final String region;
    @NonNull
    public final LoginCallback callback;

    public QrCodeLoginCallback(@NonNull UserAccount account, @NonNull String region, @NonNull LoginCallback callback) {
        this.account = account;
        this.region = region;
        this.callback = callback;
    }

    @Override
    public void onLoginResult(@NonNull LoginResponse loginResponse) {
        account.handleLoginResponse(region, loginResponse, callback);
    }
}
