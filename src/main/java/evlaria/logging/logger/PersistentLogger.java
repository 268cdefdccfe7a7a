package evlaria.logging.logger;

import androidx.annotation.NonNull;

import evlaria.logging.BringgLog;
import evlaria.logging.db.LogStorage;

/** Writes every log line into the database log storage, so it can be uploaded later. */
public class PersistentLogger implements BringgLog.Logger {
    @NonNull
    public final LogStorage logStorage;

    public PersistentLogger(@NonNull LogStorage logStorage) {
        this.logStorage = logStorage;
    }

    @Override
    public void log(int priority, @NonNull String tag, @NonNull String message) {
        logStorage.addLog(System.currentTimeMillis(), priority, tag, message);
    }
}
