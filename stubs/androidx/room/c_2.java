// Stand-in for Room's QueryInterceptorDatabase: the database wrapper that tells a query callback each
// statement it runs.
package androidx.room;

import androidx.annotation.NonNull;

public final class c_2 {
    /** Told each statement, on the callback executor. */
    @NonNull
    public final RoomDatabase.QueryCallback b;

    public c_2(@NonNull RoomDatabase.QueryCallback queryCallback) {
        this.b = queryCallback;
    }
}
