/*
 * Stateless callbacks for transport storage, Crashlytics file parsing, performance-metric
 * serialization, library-version reporting, animation easing and cancellation logging are bundled
 * into one class. Only apply depends on kind. Kind 1 turns a timeout cause into a
 * SynchronizationException, kind 2 joins blob rows into one byte array, and any other value
 * serializes a PerfMetric. The remaining methods act the same for every instance.
 */
package data.mappers;

import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.os.Build;
import android.util.Base64;
import android.util.JsonReader;

import androidx.constraintlayout.core.motion.utils.Easing;
import androidx.constraintlayout.core.state.Interpolator;

import com.google.android.datatransport.Transformer;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.model.serialization.CrashlyticsReportJsonTransform;
import com.google.firebase.perf.v1.PerfMetric;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import evlaria.logging.BringgLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

public final class DatabaseTransforms implements Interpolator, SQLiteEventStore.Function, LibraryVersionComponent.VersionExtractor, CrashlyticsReportJsonTransform.ObjectParser, Transformer, OnCanceledListener {
    public static final DatabaseTransforms fileEntryReader;
    public final int kind;
    public static final DatabaseTransforms blobConcatenator;
    public static final DatabaseTransforms perfMetricSerializer;
    public static final DatabaseTransforms syncTimeoutThrower;
    public static final DatabaseTransforms minSdkExtractor;

    @Override
    public String extract(Object value) {
        android.content.Context context = (android.content.Context)value;
        ApplicationInfo it = context.getApplicationInfo();
        // Reports minSdkVersion as text, so 21 becomes "21". That field exists only from API 24
        // (N), so older devices get an empty string, as does a context without ApplicationInfo.
        return (it != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? String.valueOf(it.minSdkVersion) : "";
    }

    @Override
    public Object parse(JsonReader reader) throws IOException {
        // Reads one file object, taking filename and contents and skipping any other key's value
        // so that unknown fields leave the reader in step.
        CrashlyticsReport.FilesPayload.File.Builder builder = CrashlyticsReport.FilesPayload.File.builder();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            Objects.requireNonNull(name);
            if (name.equals("filename")) {
                builder.setFilename(reader.nextString());
            } else if (name.equals("contents")) {
                // Contents arrive as Base64 text and are decoded into raw bytes with the NO_WRAP
                // flag.
                builder.setContents(Base64.decode(reader.nextString(), Base64.NO_WRAP));
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return builder.build();
    }

    @Override
    public final float getInterpolation(float input) {
        return (float)Easing.getInterpolator("linear").get((double)input);
    }

    @Override
    public Object apply(Object input) {
        switch (this.kind) {
            case 1: {
                // Always throws, with the input cast to Throwable as the cause, so this branch
                // never returns a value.
                throw new SynchronizationException("Timed out while trying to open db.", (Throwable) input);
            }
            case 2: {
                // Concatenates the blobs of all rows into one array.
                Cursor cursor = (Cursor) input;
                // Two passes: the first collects the blobs and sums their lengths, so the output
                // array is allocated once at its exact size.
                ArrayList<byte[]> blobs = new ArrayList<>();
                int totalLength = 0;
                while (cursor.moveToNext()) {
                    byte[] blob = cursor.getBlob(0);
                    blobs.add(blob);
                    totalLength += blob.length;
                }
                // For rows of 3 and 5 bytes, totalLength is 8 and the second blob is copied
                // starting at offset 3. No rows yields an empty array.
                byte[] bytes = new byte[totalLength];
                int offset = 0;
                for (int i = 0; i < blobs.size(); i++) {
                    byte[] blob = blobs.get(i);
                    System.arraycopy(blob, 0, bytes, offset, blob.length);
                    offset += blob.length;
                }
                return bytes;
            }
            default: {
                // Every kind except 1 and 2 lands here, so the input must be a PerfMetric, or the
                // cast throws.
                return ((PerfMetric) input).toByteArray();
            }
        }
    }

    @Override
    public final void onCanceled() {
        // Only writes a debug log line. Cancelling the removal of activity updates triggers
        // nothing else.
        BringgLog.debug("ActivityDetectionRequester", "removing activity updates cancelled");
    }

    static {
        // Kinds 4 and 5 have no shared instance.
        fileEntryReader = new DatabaseTransforms(0);
        blobConcatenator = new DatabaseTransforms(2);
        perfMetricSerializer = new DatabaseTransforms(3);
        syncTimeoutThrower = new DatabaseTransforms(1);
        minSdkExtractor = new DatabaseTransforms(6);
    }

    public DatabaseTransforms(int kind) {
        this.kind = kind;
    }
}
