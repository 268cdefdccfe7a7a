// Stand-in for Google datatransport's SQLiteEventStore: the event database (SchemaManager), its size limits,
// the lookup of a context's row and the cursor helper its queries run through.
package com.google.android.datatransport.runtime.scheduling.persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.util.PriorityMapping;

import data.mappers.ContextQueries;

import java.util.ArrayList;
import java.util.List;

public final class SQLiteEventStore {
    /** The encoding of payloads stored without one. */
    public static final Encoding PROTOBUF_ENCODING = Encoding.of("proto");

    public interface Function<T, U> {
        U apply(T input);
    }

    private final SchemaManager schemaManager;
    @NonNull
    public final EventStoreConfig config;

    public SQLiteEventStore(@NonNull SchemaManager schemaManager, @NonNull EventStoreConfig config) {
        this.schemaManager = schemaManager;
        this.config = config;
    }

    /** The open database. */
    @NonNull
    public SQLiteDatabase getDb() {
        return schemaManager.getWritableDatabase();
    }

    /** The row id of the context, or null when it has no row yet. */
    @Nullable
    public Long getTransportContextId(@NonNull SQLiteDatabase db, @NonNull TransportContext transportContext) {
        StringBuilder selection = new StringBuilder("backend_name = ? and priority = ?");
        List<String> args = new ArrayList<>();
        args.add(transportContext.getBackendName());
        args.add(String.valueOf(PriorityMapping.toInt(transportContext.getPriority())));
        if (transportContext.getExtras() != null) {
            selection.append(" and extras = ?");
            args.add(Base64.encodeToString(transportContext.getExtras(), 0));
        } else {
            selection.append(" and extras is null");
        }
        return (Long) tryWithCursor(db.query("transport_contexts", new String[] {"_id"}, selection.toString(),
                args.toArray(new String[0]), null, null, null), ContextQueries.cursorRowReader);
    }

    /** Applies the function to the cursor, then closes it. */
    public static <T> T tryWithCursor(@NonNull Cursor cursor, @NonNull Function<Cursor, T> function) {
        try {
            return function.apply(cursor);
        } finally {
            cursor.close();
        }
    }
}
