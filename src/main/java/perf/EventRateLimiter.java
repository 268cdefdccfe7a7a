/*
 * Rate-limits Performance trace and network metrics with two independent token buckets, built from
 * the same Rate and capacity. Each RateLimiterImpl starts full and refills lazily inside check,
 * based on the time since the last check. changeRate switches the refill speed between the
 * foreground rate and a tenth of it; both methods lock the bucket.
 */
package perf;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.perf.util.Rate;

/**
 * Lets trace and network metrics through at a limited rate, one token bucket each. In the
 * background the buckets refill ten times slower.
 */
public final class EventRateLimiter {
    public final RateLimiterImpl traceLimiter;
    public final RateLimiterImpl networkLimiter;

    public EventRateLimiter(@NonNull Context context, @NonNull Rate rate, long capacity) {
        traceLimiter = new RateLimiterImpl(rate, capacity);
        networkLimiter = new RateLimiterImpl(rate, capacity);
    }

    public static final class RateLimiterImpl {
        private final double foregroundTokensPerSecond;
        private final long capacity;
        private double tokensPerSecond;
        private double tokens;
        private long lastRefillMs = System.currentTimeMillis();

        RateLimiterImpl(@NonNull Rate rate, long capacity) {
            this.foregroundTokensPerSecond = rate.getTokensPerSeconds();
            this.capacity = capacity;
            this.tokensPerSecond = foregroundTokensPerSecond;
            this.tokens = capacity;
        }

        public synchronized void changeRate(boolean isForeground) {
            tokensPerSecond = isForeground ? foregroundTokensPerSecond : foregroundTokensPerSecond / 10;
        }

        /** Takes a token; false when none is left. */
        public synchronized boolean check() {
            long now = System.currentTimeMillis();
            // Example: with capacity 10, 0.5 tokens per second, 3 tokens left and 4 seconds since
            // the last check, tokens becomes min(10, 3 + 4 × 0.5) = 5. The cap keeps a long idle
            // time from building an unlimited burst.
            tokens = Math.min(capacity, tokens + (now - lastRefillMs) / 1000.0 * tokensPerSecond);
            lastRefillMs = now;
            if (tokens >= 1) {
                tokens -= 1;
                return true;
            }
            return false;
        }
    }
}
