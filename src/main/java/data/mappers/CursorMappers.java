/*
 * Stateless callbacks for transport storage, Crashlytics JSON parsing, task chaining, token
 * clocks, exception rethrowing and logging are bundled into one class. Only parse looks at kind,
 * to choose between two Crashlytics parsers. Every other method behaves the same whatever kind an
 * instance holds. The shared instances are created once in the static block and hold no mutable
 * state besides kind.
 */
package data.mappers;

import android.database.Cursor;
import android.util.Base64;
import android.util.JsonReader;

import androidx.constraintlayout.core.motion.utils.Easing;
import androidx.constraintlayout.core.state.Interpolator;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.util.PriorityMapping;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.crashlytics.internal.model.serialization.CrashlyticsReportJsonTransform;
import com.okta.oidc.OktaIdToken;

import evlaria.logging.BringgLog;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.lang3.Functions;

public final class CursorMappers implements Interpolator, TransportScheduleCallback, SQLiteEventStore.Function, CrashlyticsReportJsonTransform.ObjectParser, SuccessContinuation, OktaIdToken.Clock, OnCanceledListener, Functions.FailableConsumer {
    public static final CursorMappers contextLoader;
    public static final CursorMappers rethrower;
    /**
     * Set once in the constructor and read only by parse, where 3 selects custom-attribute parsing
     * and any other value selects frame parsing.
     */
    public final int kind;
    public static final CursorMappers clock;
    public static final CursorMappers taskResolver;
    public static final CursorMappers activityLogger;
    public static final CursorMappers scheduleFailureHandler;
    public static final CursorMappers activityCancelLogger;

    @Override
    public final Object parse(JsonReader reader) throws IOException {
        switch (this.kind) {
            case 3:
                return CrashlyticsReportJsonTransform.parseCustomAttribute(reader);
            default:
                return CrashlyticsReportJsonTransform.parseEventFrame(reader);
        }
    }

    /**
     * The cursor's columns 1 to 3 must hold backend name, priority and Base64 extras; column 0 is
     * never read. The integer priority is mapped through PriorityMapping.valueOf. An empty cursor
     * yields an empty list, and the cursor is left open for the caller.
     */
    @Override
    public Object apply(Object input) {
        // Builds a transport context from each cursor row.
        Cursor cursor = (Cursor) input;
        ArrayList<TransportContext> contexts = new ArrayList<>();
        while (cursor.moveToNext()) {
            TransportContext.Builder builder = TransportContext.builder().setBackendName(cursor.getString(1))
                    .setPriority(PriorityMapping.valueOf(cursor.getInt(2)));
            String extras = cursor.getString(3);
            // A null column leaves extras null rather than an empty array.
            contexts.add(builder.setExtras(extras == null ? null : Base64.decode(extras, Base64.DEFAULT)).build());
        }
        return contexts;
    }

    @Override
    public void accept(Object rethrower) {
        // Casts the argument to Throwable and hands it to Functions.rethrow, so this consumer ends
        // by throwing rather than returning. A non-Throwable argument fails at the cast.
        Functions.rethrow((Throwable)rethrower);
    }

    @Override
    public final float getInterpolation(float input) {
        // Progress runs through the standard easing curve in double precision, then narrows back
        // to float.
        return (float)Easing.getInterpolator("standard").get((double)input);
    }

    @Override
    public final void onCanceled() {
        // Only writes a debug log line. No retry or state change follows a cancelled request for
        // activity updates.
        BringgLog.debug("ActivityDetectionRequester", "requesting activity updates cancelled");
    }

    @Override
    public Task then(Object response) {
        // Ignores the response and continues the task chain with an already completed task holding
        // null.
        return Tasks.forResult(null);
    }

    @Override
    public long getCurrentTimeMillis() {
        // Uses wall-clock time, so token time checks follow changes to the device clock.
        return System.currentTimeMillis();
    }

    @Override
    public void onSchedule(Exception error) {
    }

    static {
        // No shared instance uses kind 2 or 3, so none of these selects the custom-attribute
        // parser.
        contextLoader = new CursorMappers(0);
        rethrower = new CursorMappers(1);
        clock = new CursorMappers(4);
        taskResolver = new CursorMappers(5);
        activityLogger = new CursorMappers(6);
        scheduleFailureHandler = new CursorMappers(7);
        activityCancelLogger = new CursorMappers(8);
    }

    public CursorMappers(int kind) {
        this.kind = kind;
    }
}
