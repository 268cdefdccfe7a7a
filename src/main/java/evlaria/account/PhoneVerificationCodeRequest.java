package evlaria.account;

import androidx.annotation.Nullable;

/** The outcome of asking for a login code by SMS: no error means the code was sent. */
public class PhoneVerificationCodeRequest {
    public enum Error {
        INVALID_PHONE_NUMBER,
        SERVER_ERROR
    }

    @Nullable
    public final Error error;

    public PhoneVerificationCodeRequest(@Nullable Error error) {
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }
}
