package evlaria.logging.logs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.regex.Pattern;

/**
 * Opens a process that prints the device log.
 */
public interface LogcatProcessProvider {
    /** One "threadtime" log line: time, level, tag and message. */
    Pattern LOG_ENTRY_PATTERN = Pattern.compile(
            "^(\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3})\\s+\\d+\\s+\\d+\\s+([VDIWEFA])\\s+(.*?)\\s*: (.*)$");

    /** The log process, or null when it could not be started. */
    @Nullable
    Process openLogs(@NonNull String formatOption);
}
