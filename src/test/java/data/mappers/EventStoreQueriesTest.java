/*
 * Tests the event store's SQLite schema and its query and cursor functions on a Robolectric
 * database. Each test opens a database created at version 1 and upgraded to version 4. Helpers
 * insert contexts and events with raw SQL and read single values or names back. The tests check
 * the migrated columns and indexes, which contexts count as active, how cursors map to values, and
 * how a lock timeout is turned into a SynchronizationException.
 */
package data.mappers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.*;
import android.database.sqlite.*;
import android.util.Base64;

import org.robolectric.*;

import com.google.android.datatransport.*;
import com.google.android.datatransport.runtime.*;
import com.google.android.datatransport.runtime.scheduling.persistence.*;
import com.google.android.datatransport.runtime.synchronization.*;

import java.util.*;

import org.junit.*;
import org.junit.runner.*;

@RunWith(RobolectricTestRunner.class)
public class EventStoreQueriesTest {
    /**
     * Writable database at version 4, opened before each test.
     */
    private SQLiteDatabase db;

    @Before
    public void openAtVersion1ThenUpgrade() {
        new SchemaManager(RuntimeEnvironment.getApplication(), "events.db", 1).getWritableDatabase().close();
        db = new SchemaManager(RuntimeEnvironment.getApplication(), "events.db", 4).getWritableDatabase();
    }

    private List<String> names(String sql) {
        List<String> names = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) names.add(c.getString(c.getColumnIndexOrThrow("name")));
        }
        return names;
    }

    /**
     * Extras are stored as Base64 text with flag 0, or as NULL when absent. The highest id is
     * returned, which in this single-threaded test is the row just inserted.
     */
    private long context(String backend, int priority, byte[] extras) {
        db.execSQL("INSERT INTO transport_contexts (backend_name, priority, next_request_ms, extras) VALUES (?, ?, 0, ?)",
                new Object[] {backend, priority, extras == null ? null : Base64.encodeToString(extras, 0)});
        return firstLong("SELECT max(_id) FROM transport_contexts");
    }

    /**
     * Each event gets a one-byte payload and zero attempts; only its context id matters here.
     */
    private void event(long contextId) {
        db.execSQL("INSERT INTO events (context_id, transport_name, timestamp_ms, uptime_ms, payload, num_attempts)"
                + " VALUES (?, 't', 1, 1, ?, 0)", new Object[] {contextId, new byte[] {1}});
    }

    private long firstLong(String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            // cursorRowReader returns null on an empty result, as
            // cursorReadersAndBlobConcatenation shows.
            return (Long) ContextQueries.cursorRowReader.apply(c);
        }
    }

    @Test
    public void migrationsAddExtrasAndPayloadEncoding() {
        // The upgrades add payload_encoding to events and extras to transport_contexts.
        assertTrue(names("PRAGMA table_info(events)").contains("payload_encoding"));
        assertTrue(names("PRAGMA table_info(transport_contexts)").contains("extras"));
        List<String> indexes = names("PRAGMA index_list(transport_contexts)");
        // The index on backend and priority is replaced by one that also covers extras.
        assertTrue(indexes.contains("contexts_backend_priority_extras"));
        assertTrue(!indexes.contains("contexts_backend_priority"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void activeContextsAreTheOnesWithEvents() {
        // Priority 2 maps to Priority.HIGHEST, and the Base64 extras decode back to {7, 8}.
        long withEvents = context("cct", 2, new byte[] {7, 8});
        context("idle", 0, null);
        event(withEvents);
        event(withEvents);
        List<TransportContext> contexts = (List<TransportContext>) ContextQueries.contextsWithEventsQuery.apply(db);
        // The idle context has no events and is left out; two events on one context still yield a
        // single entry.
        assertEquals(1, contexts.size());
        assertEquals("cct", contexts.get(0).getBackendName());
        assertEquals(Priority.HIGHEST, contexts.get(0).getPriority());
        assertArrayEquals(new byte[] {7, 8}, contexts.get(0).getExtras());

        try (Cursor c = db.rawQuery("SELECT _id, backend_name, priority, extras FROM transport_contexts ORDER BY _id", null)) {
            // contextLoader maps every row in id order, so index 1 is the idle context and its
            // NULL extras stay null.
            List<TransportContext> all = (List<TransportContext>) CursorMappers.contextLoader.apply(c);
            assertEquals("idle", all.get(1).getBackendName());
            assertNull(all.get(1).getExtras());
        }
    }

    @Test
    public void cursorReadersAndBlobConcatenation() {
        // The events table is empty here. Each reader gets its own cursor, because reading moves
        // the cursor.
        try (Cursor c = db.rawQuery("SELECT _id FROM events", null)) {
            assertNull(ContextQueries.cursorRowReader.apply(c));
        }
        try (Cursor c = db.rawQuery("SELECT _id FROM events", null)) {
            // On an empty result rowIdReader returns 0 and CursorSteps.reader returns false.
            assertEquals(0L, ThreadJsonReader.rowIdReader.apply(c));
            assertEquals(false, CursorSteps.reader.apply(c));
        }
        // UNION ALL returns two blob rows, and the concatenator joins them in row order into five
        // bytes.
        try (Cursor c = db.rawQuery("SELECT x'0102' UNION ALL SELECT x'030405'", null)) {
            assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, (byte[]) DatabaseTransforms.blobConcatenator.apply(c));
        }
    }

    @Test
    public void openTimeoutBecomesSynchronizationException() {
        RuntimeException cause = new RuntimeException("locked");
        try {
            // The thrower wraps its argument as the cause of a SynchronizationException; returning
            // normally fails the test.
            DatabaseTransforms.syncTimeoutThrower.apply(cause);
            throw new AssertionError("no exception");
        } catch (SynchronizationException e) {
            assertEquals(cause, e.getCause());
        }
    }
}
