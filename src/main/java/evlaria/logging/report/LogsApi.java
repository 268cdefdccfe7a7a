package evlaria.logging.report;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.io.File;

/** The server call that takes a driver's log file. */
public interface LogsApi {
    /** True when the server took the file. */
    @WorkerThread
    boolean uploadLogs(long userId, @NonNull File logFile);
}
