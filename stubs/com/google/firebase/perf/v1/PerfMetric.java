// Stand-in for Firebase Performance's PerfMetric message: one trace (name and duration) and its bytes as sent
// to the transport.
package com.google.firebase.perf.v1;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PerfMetric {
    private final String traceName;
    private final long durationUs;

    public PerfMetric(@NonNull String traceName, long durationUs) {
        this.traceName = traceName;
        this.durationUs = durationUs;
    }

    @NonNull
    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeUTF(traceName);
            out.writeLong(durationUs);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
