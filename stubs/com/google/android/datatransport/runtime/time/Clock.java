// Stand-in for Google datatransport's Clock (com.google.android.datatransport:transport-runtime, not served).
package com.google.android.datatransport.runtime.time;

public interface Clock {
    long getTime();
}
