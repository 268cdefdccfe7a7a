// Stand-in for Room's QueryInterceptorStatement: a compiled statement whose SQL and bind arguments a query
// callback is told.
package androidx.room;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class QueryInterceptorStatement {
    @NonNull
    public final RoomDatabase.QueryCallback queryCallback;
    /** The statement's SQL. */
    @NonNull
    public final String sql;
    /** Its bind arguments, by index from 1. */
    @NonNull
    public final List<Object> bindArgs = new ArrayList<>();

    public QueryInterceptorStatement(@NonNull RoomDatabase.QueryCallback queryCallback, @NonNull String sql) {
        this.queryCallback = queryCallback;
        this.sql = sql;
    }
}
