/*
 * Upgrades the event store schema by adding a BLOB extras column to transport_contexts and
 * replacing the backend-and-priority unique index with one that also covers extras.
 */
package app.adapters;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.datatransport.runtime.scheduling.persistence.SchemaManager;

public final class AddContextExtrasMigration implements SchemaManager.Migration {
    public static final AddContextExtrasMigration INSTANCE = new AddContextExtrasMigration();

    @Override
    public final void upgrade(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE transport_contexts ADD COLUMN extras BLOB");
        // This index names the extras column, so the ALTER TABLE above must run first.
        database.execSQL("CREATE UNIQUE INDEX contexts_backend_priority_extras on transport_contexts(backend_name, priority, extras)");
        database.execSQL("DROP INDEX contexts_backend_priority");
    }
}
