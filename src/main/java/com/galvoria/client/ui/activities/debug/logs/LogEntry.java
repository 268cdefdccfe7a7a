/*
 * Immutable holder for one log line's time, level, tag and message.
 */
package com.galvoria.client.ui.activities.debug.logs;

import androidx.annotation.NonNull;

/**
 * One line of the device log.
 */
public final class LogEntry {
    public final String time;
    public final String level;
    public final String tag;
    public final String message;

    public LogEntry(String time, String level, String tag, String message) {
        this.time = time;
        this.level = level;
        this.tag = tag;
        this.message = message;
    }

    @NonNull
    @Override
    public String toString() {
        // Time T, level W, tag Sync and message retry give "T W/Sync: retry".
        return time + " " + level + "/" + tag + ": " + message;
    }
}
