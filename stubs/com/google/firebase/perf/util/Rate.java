// Stand-in for Firebase Performance's Rate: so many tokens per span of time.
package com.google.firebase.perf.util;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

public final class Rate {
    private final long numTokensPerTotalTime;
    private final long totalTime;
    private final TimeUnit timeUnit;

    public Rate(long numTokensPerTotalTime, long totalTime, @NonNull TimeUnit timeUnit) {
        this.numTokensPerTotalTime = numTokensPerTotalTime;
        this.totalTime = totalTime;
        this.timeUnit = timeUnit;
    }

    /** Tokens per second. */
    public double getTokensPerSeconds() {
        return (double) numTokensPerTotalTime / timeUnit.toSeconds(totalTime);
    }
}
