package evlaria.actions;

import androidx.annotation.NonNull;

/** What submitting a form came to: {@link #Success} or an {@link Error} with its code. */
public class FormSubmissionResult {
    public static final FormSubmissionResult Success = new FormSubmissionResult();

    public enum ErrorCode {
        NOT_ONLINE,
        TASK_NOT_FOUND,
        WAYPOINT_NOT_FOUND,
        INVENTORY_NOT_FOUND,
        REMOTE_ERROR,
        INVALID_FORM_ACTION
    }

    public static final class Error extends FormSubmissionResult {
        @NonNull
        public final ErrorCode error;

        public Error(@NonNull ErrorCode error) {
            this.error = error;
        }

        @NonNull
        @Override
        public String toString() {
            return "Error(" + error + ')';
        }
    }
}
