/*
 * Gives access to the LogStorage that holds the persistent log lines.
 */
package evlaria.logging.db;

import androidx.annotation.NonNull;

public interface LogStorageProvider {
    @NonNull
    LogStorage getLogStorage();
}
