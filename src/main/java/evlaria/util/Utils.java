package evlaria.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class Utils {

    private Utils() {
    }

    @NonNull
    public static String stackTraceToString(@NonNull Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /** The Linux user id the app runs as (its traffic is counted under it). */
    public static int getApplicationUID(@NonNull Context context) {
        return context.getApplicationInfo().uid;
    }

    /**
     * A secret as it may appear in a log: one '*' per character, but for the last four of a secret
     * longer than eight.
     */
    @NonNull
    public static String getStringHiddenStringValue(@Nullable String value) {
        if (value == null || value.isEmpty()) {
            return "<empty>";
        }
        int shown = value.length() > 8 ? 4 : 0;
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < value.length() - shown; i++) {
            masked.append('*');
        }
        return masked.append(value.substring(value.length() - shown)).toString();
    }
}
