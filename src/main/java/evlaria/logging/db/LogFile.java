package evlaria.logging.db;

import androidx.annotation.NonNull;

import java.io.File;

/** Log lines written out to a file for upload; lastLogId is the newest line in it. */
public class LogFile {
    @NonNull
    public final File file;
    public final long lastLogId;

    public LogFile(@NonNull File file, long lastLogId) {
        this.file = file;
        this.lastLogId = lastLogId;
    }
}
