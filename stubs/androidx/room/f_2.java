// Stand-in for Room's QueryInterceptorStatement: a compiled statement whose SQL and bind arguments a query
// callback is told.
package androidx.room;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class f_2 {
    @NonNull
    public final RoomDatabase.QueryCallback b;
    /** The statement's SQL. */
    @NonNull
    public final String c;
    /** Its bind arguments, by index from 1. */
    @NonNull
    public final List<Object> d = new ArrayList<>();

    public f_2(@NonNull RoomDatabase.QueryCallback queryCallback, @NonNull String sql) {
        this.b = queryCallback;
        this.c = sql;
    }
}
