/*
 * SQLite store for queued requests, with one row per request keyed by its sequence number; each
 * row holds the method, url, body, priority and an optional file part. saveRequest and
 * removeRequest add and delete single rows, and replaceAll swaps the whole table in one
 * transaction. loadRequests rebuilds WrappedRequests in sequence order and hands them to the
 * callback on the calling thread.
 */
package evlaria.storage.cachestorage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import evlaria.connection.http.models.WrappedRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The request queue on disk: a queued request is stored until it is sent, so the requests made
 * offline still reach the server after the app restarts. Callbacks are not stored.
 */
public class RequestCacheDB extends SQLiteOpenHelper {
    public static final String DB_NAME = "request_cache.db";
    public static final String TABLE = "requests";

    /** Told of the stored requests once they are read back. */
    public interface DataBaseCallBack {
        void onRequestsLoadedFromDB(@NonNull List<WrappedRequest> requests);
    }

    public RequestCacheDB(@NonNull Context context) {
        // Schema version 1, passed to SQLiteOpenHelper, which calls onCreate on first open.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // sequence is the INTEGER PRIMARY KEY, so inserting a request whose sequence is already
        // stored fails (insert returns -1) instead of adding a second row.
        db.execSQL("CREATE TABLE " + TABLE + " (sequence INTEGER PRIMARY KEY, method TEXT NOT NULL, url TEXT NOT NULL, "
                + "body TEXT, priority INTEGER NOT NULL, file_field TEXT, file BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveRequest(@NonNull WrappedRequest request) {
        getWritableDatabase().insert(TABLE, null, toValues(request));
    }

    public void removeRequest(@NonNull WrappedRequest request) {
        // Rows are matched by sequence alone, so the request passed in only needs the same
        // sequence as the stored one.
        getWritableDatabase().delete(TABLE, "sequence = ?", new String[]{String.valueOf(request.sequence)});
    }

    public void clear() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    /** Reads the stored requests, in the order they were queued. */
    public void loadRequests(@NonNull DataBaseCallBack callBack) {
        List<WrappedRequest> requests = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"method", "url", "body", "priority", "file_field", "file"},
                null, null, null, null, "sequence")) {
            while (cursor.moveToNext()) {
                // Columns are read by their position in the projection above, so the two lists
                // must stay in the same order.
                requests.add(new WrappedRequest(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getLong(3), cursor.getString(4), cursor.getBlob(5), null, null));
            }
        }
        callBack.onRequestsLoadedFromDB(requests);
    }

    /** Stores these requests in place of all the stored ones. */
    public void replaceAll(@NonNull Collection<WrappedRequest> requests) {
        SQLiteDatabase db = getWritableDatabase();
        // The transaction makes the delete and the inserts land together. If an insert throws,
        // endTransaction runs without setTransactionSuccessful and rolls the table back to its old
        // rows.
        db.beginTransaction();
        try {
            db.delete(TABLE, null, null);
            for (WrappedRequest request : requests) {
                db.insert(TABLE, null, toValues(request));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @NonNull
    private static ContentValues toValues(@NonNull WrappedRequest request) {
        ContentValues values = new ContentValues();
        values.put("sequence", request.sequence);
        values.put("method", request.method);
        values.put("url", request.url);
        values.put("body", request.body);
        values.put("priority", request.priority);
        values.put("file_field", request.fileField);
        values.put("file", request.file);
        return values;
    }
}
