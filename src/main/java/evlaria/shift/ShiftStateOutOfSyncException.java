/*
 * Exception whose message names both shifts by id and on state, writing "unknown" for a null
 * shift.
 */
package evlaria.shift;

import androidx.annotation.Nullable;

/** Reported when the local shift state and the server's disagree. */
public class ShiftStateOutOfSyncException extends Exception {
    public ShiftStateOutOfSyncException(@Nullable Shift localShift, @Nullable Shift serverShift) {
        super("local shift " + describe(localShift) + ", server shift " + describe(serverShift));
    }

    private static String describe(@Nullable Shift shift) {
        // For example "id=12 on=false".
        return shift == null ? "unknown" : "id=" + shift.getId() + " on=" + shift.isOn();
    }
}
