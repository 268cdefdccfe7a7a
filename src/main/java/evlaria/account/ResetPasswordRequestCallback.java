package evlaria.account;

import androidx.annotation.Nullable;

/** The outcome of asking for a password-reset email: no error means it was sent. */
public class ResetPasswordRequestCallback {
    public enum Error {
        INVALID_EMAIL,
        SERVER_ERROR
    }

    @Nullable
    public final Error error;

    public ResetPasswordRequestCallback(@Nullable Error error) {
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }
}
