// Stand-in for Google datatransport's SQLiteEventStore (com.google.android.datatransport:transport-runtime,
// not served): here only the function type its queries and cursor readers take.
package com.google.android.datatransport.runtime.scheduling.persistence;

public final class SQLiteEventStore {
    private SQLiteEventStore() {}

    public interface Function<T, U> {
        U apply(T input);
    }
}
