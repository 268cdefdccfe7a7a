package evlaria.driver.model.result;

import androidx.annotation.Nullable;

/**
 * The outcome of a note action: success, or why the note could not be taken.
 */
public class NoteResult {

    public enum Error {
        NOT_ONLINE,
        TASK_NOT_FOUND,
        WAYPOINT_NOT_FOUND,
        INVALID_TASK_STATE
    }

    /**
     * Null on success.
     */
    @Nullable
    public final Error error;

    public NoteResult() {
        this(null);
    }

    public NoteResult(@Nullable Error error) {
        this.error = error;
    }
}
