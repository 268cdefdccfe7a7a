// Stand-in for Room's InvalidationTracker: the tracker's initialized flag and its observed-table tracker,
// which an auto-closed database resets.
package androidx.room;

import androidx.annotation.NonNull;

public class InvalidationTracker {
    /** Whether the tracking triggers are set up on the open database. */
    public boolean g;
    @NonNull
    public final b_2 i;

    public InvalidationTracker(@NonNull String... tableNames) {
        this.i = new b_2(tableNames.length);
    }

    /** Which tables have triggers, and whether they must be synced to the observers again. */
    public static final class b_2 {
        @NonNull
        public final boolean[] b;
        public boolean d;

        b_2(int tableCount) {
            this.b = new boolean[tableCount];
        }
    }
}
