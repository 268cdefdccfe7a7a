package evlaria.logging.db;

import androidx.annotation.NonNull;

/** The persistent log lines kept in the SDK database. */
public interface LogStorage {
    void addLog(long time, int priority, @NonNull String tag, @NonNull String message);

    int getLogCount();
}
