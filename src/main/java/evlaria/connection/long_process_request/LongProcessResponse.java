/*
 * Holds one status of a long server-side process: its id, numeric state and an optional JSON
 * result. isFinished is true only for state 2 (done) or 3 (failed), and toString prints id and
 * state but leaves the result out.
 */
package evlaria.connection.long_process_request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/** The state of a request the server works on in the background. */
public class LongProcessResponse {
    public static final int STATE_DONE = 2;
    public static final int STATE_FAILED = 3;

    @NonNull
    public final String id;
    public final int state;
    @Nullable
    public final JSONObject result;

    public LongProcessResponse(@NonNull String id, int state, @Nullable JSONObject result) {
        this.id = id;
        this.state = state;
        this.result = result;
    }

    public boolean isFinished() {
        return state == STATE_DONE || state == STATE_FAILED;
    }

    @Override
    public String toString() {
        return "LongProcessResponse{id=" + id + ", state=" + state + "}";
    }
}
