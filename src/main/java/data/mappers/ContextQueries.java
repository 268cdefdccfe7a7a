/*
 * Stateless callbacks for transport storage, Crashlytics JSON parsing, library-version reporting
 * and animation easing are bundled into one class. The kind field decides only what apply does.
 * With kind 1, apply takes a database and runs a query; with any other kind, it reads one long
 * from a cursor. The other interface methods ignore kind and act the same for every instance. The
 * shared instances are built once in the static block, with kinds 0 to 5.
 */
package data.mappers;

import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.JsonReader;

import androidx.constraintlayout.core.motion.utils.Easing;
import androidx.constraintlayout.core.state.Interpolator;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.util.PriorityMapping;
import com.google.firebase.crashlytics.internal.model.serialization.CrashlyticsReportJsonTransform;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import java.io.IOException;
import java.util.ArrayList;

public final class ContextQueries implements Interpolator, SQLiteEventStore.Function, LibraryVersionComponent.VersionExtractor, Deferred.DeferredHandler, CrashlyticsReportJsonTransform.ObjectParser {
    public static final ContextQueries cursorRowReader;
    public static final ContextQueries contextsWithEventsQuery;
    public static final ContextQueries rowCountReader;
    public static final ContextQueries rowCountFallback;
    public static final ContextQueries targetSdkExtractor;
    public static final ContextQueries deferredHandlerHolder;
    /**
     * Set in the constructor and only read by apply, where 1 selects the database query and any
     * other value selects the cursor read.
     */
    public final int kind;

    /**
     * Reports the app's target SDK as decimal text, so 33 becomes "33". Returns an empty string
     * when the context has no ApplicationInfo. The value must be an Android Context, or the cast
     * throws.
     */
    @Override
    public String extract(Object value) {
        android.content.Context context = (android.content.Context)value;
        ApplicationInfo it = context.getApplicationInfo();
        return it != null ? String.valueOf(it.targetSdkVersion) : "";
    }

    @Override
    public Object parse(JsonReader reader) throws IOException {
        return CrashlyticsReportJsonTransform.parseEventBinaryImage(reader);
    }

    @Override
    public final float getInterpolation(float input) {
        // Maps animation progress through the decelerate easing curve in double precision, then
        // narrows the result back to float.
        return (float)Easing.getInterpolator("decelerate").get((double)input);
    }

    @Override
    public final void handle(Provider provider) {
        // Intentionally does nothing.
    }

    @Override
    public Object apply(Object input) {
        switch (this.kind) {
            case 1: {
                // Loads every transport context that still has events.
                SQLiteDatabase database = (SQLiteDatabase) input;
                // The join on context_id keeps only contexts that have at least one event, and
                // distinct collapses the repeat row a context would get for each of its events.
                Cursor cursor = database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                        new String[0]);
                ArrayList<TransportContext> contexts;
                try {
                    contexts = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        TransportContext.Builder builder = TransportContext.builder()
                                .setBackendName(cursor.getString(1))
                                .setPriority(PriorityMapping.valueOf(cursor.getInt(2)));
                        String extras = cursor.getString(3);
                        // Extras are stored as Base64 text. A null column stays null instead of
                        // decoding to an empty array.
                        contexts.add(builder.setExtras(extras == null ? null : Base64.decode(extras, Base64.DEFAULT)).build());
                    }
                } finally {
                    // This runs even if reading a row throws, so the cursor opened by this branch
                    // is released.
                    cursor.close();
                }
                return contexts;
            }
            default: {
                Cursor cursor = (Cursor) input;
                // Reads the first column of the first row as a Long, and yields null for an empty
                // cursor. The cursor is not closed here, so the caller keeps ownership of it.
                return cursor.moveToNext() ? Long.valueOf(cursor.getLong(0)) : null;
            }
        }
    }

    static {
        cursorRowReader = new ContextQueries(0);
        contextsWithEventsQuery = new ContextQueries(1);
        rowCountReader = new ContextQueries(2);
        rowCountFallback = new ContextQueries(3);
        targetSdkExtractor = new ContextQueries(4);
        deferredHandlerHolder = new ContextQueries(5);
    }

    public ContextQueries(int kind) {
        this.kind = kind;
    }
}
