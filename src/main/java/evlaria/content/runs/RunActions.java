package evlaria.content.runs;

import androidx.annotation.NonNull;

import evlaria.content.ResultCallback;

/** What the driver does with a run: start it and end it. */
public interface RunActions {
    /** True to the callback once the server started the run. */
    void startRun(long runId, @NonNull ResultCallback<Boolean> callback);

    /** True to the callback once the server ended the run. */
    void endRun(long runId, @NonNull ResultCallback<Boolean> callback);
}
