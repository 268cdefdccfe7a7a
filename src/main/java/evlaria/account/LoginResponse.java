/*
 * Carries one login or token-refresh result, and failure() builds one that holds only the error.
 * Every field may be null, so callers check isSuccess before they read user or refreshToken.
 */
package evlaria.account;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.models.User;

/** The server's answer to a login: the user with its token, or the error. */
public class LoginResponse {
    @Nullable
    public final User user;
    @Nullable
    public final String refreshToken;
    @Nullable
    public final String region;
    @Nullable
    public final LoginError error;

    public LoginResponse(@Nullable User user, @Nullable String refreshToken, @Nullable String region, @Nullable LoginError error) {
        this.user = user;
        this.refreshToken = refreshToken;
        this.region = region;
        this.error = error;
    }

    @NonNull
    public static LoginResponse failure(@NonNull LoginError error) {
        return new LoginResponse(null, null, null, error);
    }

    /**
     * A response with no error but also no user still counts as a failure.
     */
    public boolean isSuccess() {
        return error == null && user != null;
    }
}
