// Stand-in for Google datatransport's Clock.
package com.google.android.datatransport.runtime.time;

public interface Clock {
    long getTime();
}
