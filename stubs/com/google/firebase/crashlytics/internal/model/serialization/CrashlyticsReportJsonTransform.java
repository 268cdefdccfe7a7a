// Stand-in for Firebase Crashlytics' CrashlyticsReportJsonTransform: the parsers of report parts read back
// from the JSON of a stored report. Unknown keys are skipped.
package com.google.firebase.crashlytics.internal.model.serialization;

import android.util.JsonReader;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport.Session.Event.Application.Execution.BinaryImage;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport.Session.Event.Application.Execution.Thread.Frame;

import java.io.IOException;

public final class CrashlyticsReportJsonTransform {
    private CrashlyticsReportJsonTransform() {}

    public interface ObjectParser<T> {
        T parse(@NonNull JsonReader jsonReader) throws IOException;
    }

    /** A stack frame: {pc, symbol, file, offset, importance}. */
    @NonNull
    public static Frame parseEventFrame(@NonNull JsonReader reader) throws IOException {
        // A missing pc, offset or importance reads as 0 here; the library's frame builder throws
        // IllegalStateException when any of them is absent.
        long pc = 0;
        String symbol = null;
        String file = null;
        long offset = 0;
        int importance = 0;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "pc": pc = reader.nextLong(); break;
                case "symbol": symbol = reader.nextString(); break;
                case "file": file = reader.nextString(); break;
                case "offset": offset = reader.nextLong(); break;
                case "importance": importance = reader.nextInt(); break;
                default: reader.skipValue();
            }
        }
        reader.endObject();
        if (symbol == null) {
            throw new IllegalStateException("Missing required properties: symbol");
        }
        return new Frame(pc, symbol, file, offset, importance);
    }

    /** A custom attribute: {key, value}. */
    @NonNull
    public static CrashlyticsReport.CustomAttribute parseCustomAttribute(@NonNull JsonReader reader) throws IOException {
        String key = null;
        String value = null;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "key": key = reader.nextString(); break;
                case "value": value = reader.nextString(); break;
                default: reader.skipValue();
            }
        }
        reader.endObject();
        if (key == null || value == null) {
            throw new IllegalStateException("Missing required properties: key, value");
        }
        return new CrashlyticsReport.CustomAttribute(key, value);
    }

    /** A loaded binary image: {baseAddress, size, name, uuid}. */
    @NonNull
    public static BinaryImage parseEventBinaryImage(@NonNull JsonReader reader) throws IOException {
        // A missing baseAddress or size reads as 0 here; the library requires both and throws.
        long baseAddress = 0;
        long size = 0;
        String name = null;
        String uuid = null;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "baseAddress": baseAddress = reader.nextLong(); break;
                case "size": size = reader.nextLong(); break;
                case "name": name = reader.nextString(); break;
                case "uuid": uuid = reader.nextString(); break;
                default: reader.skipValue();
            }
        }
        reader.endObject();
        if (name == null) {
            throw new IllegalStateException("Missing required properties: name");
        }
        return new BinaryImage(baseAddress, size, name, uuid);
    }
}
