package com.galvoria.client.ui.activities.debug.logs;

import androidx.annotation.NonNull;

/**
 * Shows log lines as they are read.
 */
public interface LogViewUpdater {
    void updateView(@NonNull LogEntry entry);
}
