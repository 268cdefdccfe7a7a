/*
 * Exports the persistent log to a file in the cache directory and uploads it for the current user,
 * all on the disk executor. reportIfNeeded checks login and the time of the last successful
 * report, which only reportNow records. sendLogFile uploads a file already exported and does not
 * touch that time. After a successful upload the exported lines and the file are removed; a failed
 * upload keeps both.
 */
package evlaria.logging.report;

import android.content.Context;

import androidx.annotation.NonNull;

import evlaria.connection.http.api.ApiManager;
import evlaria.SDKExecutors;
import evlaria.account.LoginStateProvider;
import evlaria.location.activityDetection.UserProvider;
import evlaria.logging.BringgLog;
import evlaria.logging.db.LogFile;
import evlaria.logging.db.LogStorageProvider;
import evlaria.storage.kvs.BringgKeyValueStorage;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Uploads the persistent log on the disk executor: at most once a day when asked at shift start,
 * or a given file at the driver's request. Uploaded lines are removed from the database.
 */
public class LogsReportSupervisor {
    static final String TAG = "LogsReportSupervisor";
    static final String KEY_LAST_REPORT = "logs_last_report_ts";
    /**
     * Example: a last report at 10:00 yesterday allows a report at 10:00 today; at 09:59 it is
     * skipped.
     */
    static final long REPORT_INTERVAL_MS = TimeUnit.DAYS.toMillis(1);

    @NonNull
    public final Context context;
    @NonNull
    public final UserProvider userProvider;
    @NonNull
    public final LogStorageProvider logStorageProvider;
    @NonNull
    public final ApiManager logsApi;
    @NonNull
    public final BringgKeyValueStorage keyValueStorage;
    @NonNull
    public final SDKExecutors executors;
    @NonNull
    public final LoginStateProvider loginStateProvider;

    public LogsReportSupervisor(@NonNull Context context, @NonNull UserProvider userProvider,
                                @NonNull LogStorageProvider logStorageProvider, @NonNull ApiManager logsApi,
                                @NonNull BringgKeyValueStorage keyValueStorage, @NonNull SDKExecutors executors,
                                @NonNull LoginStateProvider loginStateProvider) {
        this.context = context;
        this.userProvider = userProvider;
        this.logStorageProvider = logStorageProvider;
        this.logsApi = logsApi;
        this.keyValueStorage = keyValueStorage;
        this.executors = executors;
        this.loginStateProvider = loginStateProvider;
    }

    public void reportIfNeeded() {
        long lastReport = keyValueStorage.getLong(KEY_LAST_REPORT);
        // The time checked is that of the last success, so a failed or empty export leaves it and
        // the next call tries again.
        if (!loginStateProvider.isLoggedIn() || System.currentTimeMillis() - lastReport < REPORT_INTERVAL_MS) {
            return;
        }
        reportNow();
    }

    public void reportNow() {
        executors.disk().execute(() -> {
            try {
                // exportLogs returning null, with nothing stored, skips the upload and leaves the
                // last-report time.
                LogFile logFile = logStorageProvider.getLogStorage().exportLogs(new File(context.getCacheDir(), "logs"));
                if (logFile != null && upload(logFile)) {
                    keyValueStorage.save(KEY_LAST_REPORT, System.currentTimeMillis());
                }
            } catch (IOException e) {
                // Only export failures are caught here; anything thrown by the upload reaches the
                // executor.
                BringgLog.error(TAG, "failed writing the log file: " + e.getMessage());
            }
        });
    }

    public void sendLogFile(@NonNull LogFile logFile) {
        // The upload result is dropped; on failure the file and the stored lines stay.
        executors.disk().execute(() -> upload(logFile));
    }

    private boolean upload(@NonNull LogFile logFile) {
        // Called on the executor thread; the API call's boolean alone decides the cleanup below.
        boolean uploaded = logsApi.uploadLogs(userProvider.getUserId(), logFile.file);
        BringgLog.info(TAG, "log upload, lastLogId=" + logFile.lastLogId + ", uploaded=" + uploaded);
        if (uploaded) {
            // Lines up to lastLogId are the ones in the file; lines logged after the export stay
            // for the next report.
            logStorageProvider.getLogStorage().deleteLogsUpTo(logFile.lastLogId);
            // The result of delete is not checked.
            logFile.file.delete();
        }
        return uploaded;
    }
}
