// Stand-in for Room's InvalidationTracker: the tracker's initialized flag and its observed-table tracker,
// which an auto-closed database resets.
package androidx.room;

import androidx.annotation.NonNull;

public class InvalidationTracker {
    /** Whether the tracking triggers are set up on the open database. */
    public boolean initialized;
    @NonNull
    public final ObservedTableTracker observedTableTracker;

    public InvalidationTracker(@NonNull String... tableNames) {
        this.observedTableTracker = new ObservedTableTracker(tableNames.length);
    }

    /** Which tables have triggers, and whether they must be synced to the observers again. */
    public static final class ObservedTableTracker {
        @NonNull
        public final boolean[] triggerStates;
        public boolean needsSync;

        ObservedTableTracker(int tableCount) {
            this.triggerStates = new boolean[tableCount];
        }
    }
}
