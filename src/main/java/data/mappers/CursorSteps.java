/*
 * Three stateless callbacks: an accelerate easing curve, a cursor step that reports whether
 * another row was reached, and a Crashlytics custom-attribute parser.
 */
package data.mappers;

import android.database.Cursor;
import android.util.JsonReader;

import androidx.constraintlayout.core.motion.utils.Easing;
import androidx.constraintlayout.core.state.Interpolator;

import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.firebase.crashlytics.internal.model.serialization.CrashlyticsReportJsonTransform;

import java.io.IOException;

public final class CursorSteps implements Interpolator, SQLiteEventStore.Function, CrashlyticsReportJsonTransform.ObjectParser {
    public static final CursorSteps reader;
    public static final CursorSteps cursorChecker;

    @Override
    public final float getInterpolation(float input) {
        // Progress runs through the accelerate curve in double precision, then narrows back to
        // float.
        return (float)Easing.getInterpolator("accelerate").get((double)input);
    }

    @Override
    public Object apply(Object input) {
        // Moves the cursor by one row and boxes the outcome. The result is true while a row was
        // reached, and false for an empty cursor or once past the end.
        return ((Cursor) input).moveToNext();
    }

    @Override
    public final Object parse(JsonReader jsonReader) throws IOException {
        return CrashlyticsReportJsonTransform.parseCustomAttribute(jsonReader);
    }

    static {
        reader = new CursorSteps(0);
        cursorChecker = new CursorSteps(1);
    }

    public CursorSteps(int kind) {
    }
}
