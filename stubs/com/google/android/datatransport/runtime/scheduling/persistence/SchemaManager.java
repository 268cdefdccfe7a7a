// Stand-in for Google datatransport's SchemaManager: opens the event database and brings its schema to the
// asked version by running its migrations in order.
package com.google.android.datatransport.runtime.scheduling.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.adapters.AddContextExtrasMigration;
import app.adapters.AddPayloadEncodingMigration;

import java.util.Arrays;
import java.util.List;

/**
 * Unlike the library class, this stub never enables foreign keys on open, so SQLite leaves the ON
 * DELETE CASCADE clauses of this schema unenforced.
 */
public final class SchemaManager extends SQLiteOpenHelper {
    public interface Migration {
        void upgrade(SQLiteDatabase database);
    }

    private static final Migration CREATE_SCHEMA = database -> {
        database.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL,"
                + " transport_name TEXT NOT NULL, timestamp_ms INTEGER NOT NULL, uptime_ms INTEGER NOT NULL,"
                + " payload BLOB NOT NULL, code INTEGER, num_attempts INTEGER NOT NULL,"
                + " FOREIGN KEY (context_id) REFERENCES transport_contexts(_id) ON DELETE CASCADE)");
        database.execSQL("CREATE TABLE event_metadata (_id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL,"
                + " name TEXT NOT NULL, value TEXT NOT NULL,"
                + " FOREIGN KEY (event_id) REFERENCES events(_id) ON DELETE CASCADE)");
        database.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL,"
                + " priority INTEGER NOT NULL, next_request_ms INTEGER NOT NULL)");
        database.execSQL("CREATE INDEX events_backend_id on events(context_id)");
        database.execSQL("CREATE UNIQUE INDEX contexts_backend_priority on transport_contexts(backend_name, priority)");
    };

    private static final Migration PAYLOADS_IN_CHUNKS = database -> {
        database.execSQL("ALTER TABLE events ADD COLUMN inline BOOLEAN NOT NULL DEFAULT 1");
        database.execSQL("CREATE TABLE event_payloads (sequence_num INTEGER NOT NULL, event_id INTEGER NOT NULL,"
                + " bytes BLOB NOT NULL, FOREIGN KEY (event_id) REFERENCES events(_id) ON DELETE CASCADE,"
                + " PRIMARY KEY (sequence_num, event_id))");
    };

    /** Migration i brings the schema from version i to i + 1. */
    private static final List<Migration> INCREMENTAL_MIGRATIONS = Arrays.asList(
            CREATE_SCHEMA, AddContextExtrasMigration.INSTANCE, AddPayloadEncodingMigration.INSTANCE, PAYLOADS_IN_CHUNKS);

    private final int schemaVersion;

    public SchemaManager(Context context, String dbName, int schemaVersion) {
        super(context, dbName, null, schemaVersion);
        this.schemaVersion = schemaVersion;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        upgrade(db, 0, schemaVersion);
    }

    /**
     * With no onDowngrade here, a lower version throws as SQLiteOpenHelper's default does, where
     * the library class drops the tables and creates them anew.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        upgrade(db, oldVersion, newVersion);
    }

    private static void upgrade(SQLiteDatabase db, int fromVersion, int toVersion) {
        if (toVersion > INCREMENTAL_MIGRATIONS.size()) {
            throw new IllegalArgumentException("Migration from " + fromVersion + " to " + toVersion
                    + " was requested, but cannot be performed. Only " + INCREMENTAL_MIGRATIONS.size()
                    + " migrations are provided");
        }
        for (int version = fromVersion; version < toVersion; version++) {
            INCREMENTAL_MIGRATIONS.get(version).upgrade(db);
        }
    }
}
