// Stand-in for Room's QueryInterceptorDatabase: the database wrapper that tells a query callback each
// statement it runs.
package androidx.room;

import androidx.annotation.NonNull;

public final class QueryInterceptorDatabase {
    /** Told each statement, on the callback executor. */
    @NonNull
    public final RoomDatabase.QueryCallback queryCallback;

    public QueryInterceptorDatabase(@NonNull RoomDatabase.QueryCallback queryCallback) {
        this.queryCallback = queryCallback;
    }
}
