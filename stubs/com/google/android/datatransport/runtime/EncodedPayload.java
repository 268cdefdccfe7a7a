// Stand-in for Google datatransport's EncodedPayload: an event's bytes and the encoding they are in.
package com.google.android.datatransport.runtime;

import androidx.annotation.NonNull;

import com.google.android.datatransport.Encoding;

public final class EncodedPayload {
    private final Encoding encoding;
    private final byte[] bytes;

    public EncodedPayload(@NonNull Encoding encoding, @NonNull byte[] bytes) {
        this.encoding = encoding;
        this.bytes = bytes;
    }

    @NonNull
    public Encoding getEncoding() {
        return encoding;
    }

    @NonNull
    public byte[] getBytes() {
        return bytes;
    }
}
