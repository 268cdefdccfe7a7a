/*
 * Immutable result of an end-shift request, built only through the three factories; errorResponse
 * is set only for failures and may still be null there.
 */
package evlaria.shift;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/** How an end-shift request ended: accepted, refused with the server's answer, or not sent. */
public class EndShiftResult {
    /**
     * NETWORK_ERROR is kept apart from FAILURE, which is a server refusal.
     */
    public enum Status { SUCCESS, FAILURE, NETWORK_ERROR }

    @NonNull
    public final Status status;
    @Nullable
    public final JSONObject errorResponse;

    private EndShiftResult(@NonNull Status status, @Nullable JSONObject errorResponse) {
        this.status = status;
        this.errorResponse = errorResponse;
    }

    @NonNull
    public static EndShiftResult getSuccess() {
        return new EndShiftResult(Status.SUCCESS, null);
    }

    @NonNull
    public static EndShiftResult getFailureWithErrorResponse(@Nullable JSONObject errorResponse) {
        return new EndShiftResult(Status.FAILURE, errorResponse);
    }

    @NonNull
    public static EndShiftResult getFailureNetworkError() {
        return new EndShiftResult(Status.NETWORK_ERROR, null);
    }

    /**
     * Only SUCCESS counts; both failure kinds give false.
     */
    public boolean isSuccess() {
        return status == Status.SUCCESS;
    }
}
