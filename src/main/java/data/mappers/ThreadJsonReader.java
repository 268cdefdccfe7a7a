/*
 * Stateless callbacks for animation easing, Crashlytics thread parsing, reading a row id from a
 * cursor, reporting the device form factor for library-version info, and an endpoint listener that
 * does nothing. No method depends on a kind, so the four shared instances behave alike.
 */
package data.mappers;

import android.database.Cursor;
import android.os.Build;
import android.util.JsonReader;

import androidx.constraintlayout.core.motion.utils.Easing;
import androidx.constraintlayout.core.state.Interpolator;

import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.model.ImmutableList;
import com.google.firebase.crashlytics.internal.model.serialization.CrashlyticsReportJsonTransform;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import evlaria.account.EndPointChangeListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

public final class ThreadJsonReader implements Interpolator, SQLiteEventStore.Function, LibraryVersionComponent.VersionExtractor, CrashlyticsReportJsonTransform.ObjectParser, EndPointChangeListener {
    public static final ThreadJsonReader threadReader;
    public static final ThreadJsonReader rowIdReader;
    public static final ThreadJsonReader deviceTypeExtractor;
    public static final ThreadJsonReader endpointListener;

    @Override
    public final float getInterpolation(float input) {
        // Uses the anticipate curve, which dips below zero before rising to 1. It is computed in
        // double precision and narrowed to float.
        return (float)Easing.getInterpolator("anticipate").get((double)input);
    }

    @Override
    public Object parse(JsonReader reader) throws IOException {
        // Reads one thread object. Frames, name and importance go into the builder, and any other
        // key's value is skipped so that unknown fields leave the reader in step.
        CrashlyticsReport.Session.Event.Application.Execution.Thread.Builder builder = CrashlyticsReport.Session.Event.Application.Execution.Thread.builder();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            Objects.requireNonNull(name);
            switch (name) {
                case "frames": {
                    // Each array element is parsed as a stack frame, keeping its order. The list
                    // is then frozen as immutable, and an empty array gives an empty list.
                    ArrayList<CrashlyticsReport.Session.Event.Application.Execution.Thread.Frame> frames = new ArrayList<>();
                    reader.beginArray();
                    while (reader.hasNext()) {
                        frames.add(CrashlyticsReportJsonTransform.parseEventFrame(reader));
                    }
                    reader.endArray();
                    builder.setFrames(ImmutableList.from(frames));
                    continue;
                }
                case "name": {
                    builder.setName(reader.nextString());
                    continue;
                }
                case "importance": {
                    // Importance is read as a JSON integer. A non-integer value makes the reader
                    // throw.
                    builder.setImportance(reader.nextInt());
                    continue;
                }
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        return builder.build();
    }

    @Override
    public Object apply(Object input) {
        Cursor cursor = (Cursor) input;
        // Returns the first column of the first row, or 0 when the cursor has no rows, so callers
        // never get null. The cursor stays open.
        return cursor.moveToNext() ? Long.valueOf(cursor.getLong(0)) : Long.valueOf(0L);
    }

    @Override
    public String extract(Object value) {
        android.content.Context context = (android.content.Context)value;
        // The checks run in a fixed order and stop at the first match, so a device reporting both
        // television and watch features is "tv". If none match, the result is an empty string.
        String res = "";
        int currentApiVersion = Build.VERSION.SDK_INT;
        android.content.pm.PackageManager pm = context.getPackageManager();
        if (pm.hasSystemFeature("android.hardware.type.television")) {
            res = "tv";
        } else if (pm.hasSystemFeature("android.hardware.type.watch")) {
            res = "watch";
        } else if ((currentApiVersion >= Build.VERSION_CODES.M) && pm.hasSystemFeature("android.hardware.type.automotive")) {
            res = "auto";
        } else if ((currentApiVersion >= Build.VERSION_CODES.O) && pm.hasSystemFeature("android.hardware.type.embedded")) {
            res = "embedded";
        }
        return res;
    }

    static {
        threadReader = new ThreadJsonReader(0);
        rowIdReader = new ThreadJsonReader(2);
        deviceTypeExtractor = new ThreadJsonReader(3);
        endpointListener = new ThreadJsonReader(4);
    }

    @Override
    public final void onEndpointSaved() {
    }

    public ThreadJsonReader(int kind) {
    }
}
