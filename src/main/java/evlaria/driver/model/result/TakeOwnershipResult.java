package evlaria.driver.model.result;

import androidx.annotation.NonNull;

/** Whether the driver took ownership of a scanned item, with the server's message. */
public class TakeOwnershipResult {
    public final boolean success;
    @NonNull
    public final String message;

    public TakeOwnershipResult(boolean success, @NonNull String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    @NonNull
    public String getMessage() {
        return message;
    }
}
