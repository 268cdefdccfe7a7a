/*
 * Migration step, used through the shared INSTANCE, that adds a nullable TEXT payload_encoding
 * column to the events table.
 */
package app.adapters;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.datatransport.runtime.scheduling.persistence.SchemaManager;

public final class AddPayloadEncodingMigration implements SchemaManager.Migration {
    public static final AddPayloadEncodingMigration INSTANCE = new AddPayloadEncodingMigration();

    @Override
    public final void upgrade(SQLiteDatabase database) {
        // The column has no default, so rows that already exist read NULL for it after the
        // upgrade.
        database.execSQL("ALTER TABLE events ADD COLUMN payload_encoding TEXT");
    }
}
