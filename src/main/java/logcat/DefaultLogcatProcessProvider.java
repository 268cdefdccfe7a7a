/*
 * Starts a logcat process that dumps the current device log and then exits, in the threadtime
 * format. The caller reads the log from the returned Process.
 */
package logcat;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.logging.logs.LogcatProcessProvider;

import java.io.IOException;

/**
 * Dumps the device log through the logcat command, in the "threadtime" format.
 */
public class DefaultLogcatProcessProvider implements LogcatProcessProvider {
    @Nullable
    @Override
    public Process openLogs(@NonNull String formatOption) {
        try {
            return Runtime.getRuntime().exec(new String[] {"logcat", "-d", formatOption, "threadtime"});
        } catch (IOException e) {
            Log.e("LogcatProcessProvider", "can't start logcat", e);
            // A failed start returns null, so callers must check for it.
            return null;
        }
    }
}
