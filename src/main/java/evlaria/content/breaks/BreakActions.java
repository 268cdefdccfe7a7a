package evlaria.content.breaks;

import androidx.annotation.NonNull;

import evlaria.content.ResultCallback;
import evlaria.models.Break;

/** Taking a break: starting and ending it. */
public interface BreakActions {
    /** The break as the server has it after, or null when it refused, to the callback. */
    void startBreak(long breakId, @NonNull ResultCallback<Break> callback);

    /** The break as the server has it after, or null when it refused, to the callback. */
    void endBreak(long breakId, @NonNull ResultCallback<Break> callback);
}
