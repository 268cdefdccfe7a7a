package evlaria.logging.db;

import androidx.annotation.NonNull;

/** The persistent log lines kept in the SDK database. */
public interface LogStorage {
    void addLog(long time, int priority, @NonNull String tag, @NonNull String message);

    int getLogCount();

    /** Writes the stored lines to a file in the directory; null when there are none. */
    @androidx.annotation.Nullable
    LogFile exportLogs(@NonNull java.io.File directory) throws java.io.IOException;

    /** Removes the lines up to the given one, once they were uploaded. */
    void deleteLogsUpTo(long lastLogId);
}
