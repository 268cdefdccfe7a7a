/*
 * Extends LoginApi with the requests that do not log in directly: asking for a phone confirmation
 * code, asking for a password reset by email, and refreshing the session tokens. Each request
 * reports its outcome through a ResultCallback.
 */
package evlaria;

import androidx.annotation.NonNull;

import evlaria.account.LoginApi;
import evlaria.account.PhoneVerificationCodeRequest;
import evlaria.account.ResetPasswordRequestCallback;
import evlaria.account.TokensRefreshStage;
import evlaria.content.ResultCallback;

/** The login forms, the code and password-reset requests and the token refresh. */
public interface LoginActions extends LoginApi {
    void requestConfirmation(@NonNull String phone, @NonNull ResultCallback<PhoneVerificationCodeRequest> result);

    void forgotPassword(@NonNull String email, @NonNull ResultCallback<ResetPasswordRequestCallback> result);

    void refreshTokens(@NonNull String refreshToken, @NonNull String accessToken, @NonNull String idToken, @NonNull ResultCallback<TokensRefreshStage> callback);
}
