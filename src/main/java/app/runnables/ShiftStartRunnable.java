/*
 * Holds six deferred actions in one Runnable, each picked by the kind its constructor pairs with
 * the target. run logs END TRANSACTION or a statement to Room's query callback, rounds a task list
 * view, or streams logcat lines into a log screen. The remaining kinds start a client's shift
 * observers and state, or report an irrecoverable end-shift error. The log screen branch blocks
 * until the logcat stream ends.
 */
package app.runnables;

import android.util.Log;

import com.galvoria.client.ui.activities.TaskListActivity;
import com.galvoria.client.ui.activities.debug.logs.LogEntry;
import com.galvoria.client.ui.activities.debug.logs.LogScreen;
import com.galvoria.client.ui.activities.debug.logs.LogViewUpdater;
import com.galvoria.client.util.ext.ViewExtensions;

import evlaria.BringgSDKClient;
import evlaria.logging.BringgLog;
import evlaria.logging.LogTag;
import evlaria.logging.logs.LogcatProcessProvider;
import evlaria.shift.EndShiftResultCallback;
import evlaria.shift.OnShiftStartedListener;

import logcat.DefaultLogcatProcessProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.regex.Matcher;

public final class ShiftStartRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ShiftStartRunnable(androidx.room.QueryInterceptorDatabase database) {
        this.kind = 0;
        this.target = database;
    }

    public ShiftStartRunnable(androidx.room.QueryInterceptorStatement statement) {
        this.kind = 1;
        this.target = statement;
    }

    public ShiftStartRunnable(TaskListActivity.LayoutListener listener) {
        this.kind = 2;
        this.target = listener;
    }

    public ShiftStartRunnable(LogScreen logScreen) {
        this.kind = 3;
        this.target = logScreen;
    }

    public ShiftStartRunnable(BringgSDKClient client) {
        this.kind = 4;
        this.target = client;
    }

    public ShiftStartRunnable(EndShiftResultCallback callback) {
        this.kind = 5;
        this.target = callback;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ((androidx.room.QueryInterceptorDatabase) target).queryCallback.onQuery("END TRANSACTION", Collections.emptyList());
                return;
            case 1:
                androidx.room.QueryInterceptorStatement query = (androidx.room.QueryInterceptorStatement) target;
                // Replays the statement's stored SQL and bind arguments to its query callback.
                query.queryCallback.onQuery(query.sql, query.bindArgs);
                return;
            case 2:
                ViewExtensions.setBorderRadius(((TaskListActivity.LayoutListener) target).taskListActivity.roundedView, 128);
                return;
            case 3:
                // The log screen is used only through its LogViewUpdater type, and updateView is
                // all this branch calls on it.
                LogViewUpdater logViewUpdater = (LogScreen) target;
                LogcatProcessProvider provider = new DefaultLogcatProcessProvider();
                Process process = provider.openLogs("-v");
                // When openLogs returns null, nothing is read, closed or destroyed.
                if (process != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    try {
                        // Reads until readLine returns null at end of stream. Lines the pattern
                        // does not match are dropped, and groups 1 to 4 of each match become the
                        // LogEntry arguments in that order.
                        while (true) {
                            String line = reader.readLine();
                            if (line == null) {
                                break;
                            }
                            Matcher matcher = provider.LOG_ENTRY_PATTERN.matcher(line);
                            if (matcher.find()) {
                                logViewUpdater.updateView(new LogEntry(matcher.group(1), matcher.group(2), matcher.group(3),
                                        matcher.group(4)));
                            }
                        }
                    } catch (IOException e) {
                        // A read error only ends the loop; the reader is still closed and the
                        // process still destroyed below.
                        Log.e("LogcatProcessProvider", "error reading log from process", e);
                    }
                    // Close and destroy each have their own try, so a failure closing the reader
                    // still lets the process be destroyed.
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e("LogcatProcessProvider", "error closing log bufferedReader", e);
                    }
                    try {
                        process.destroy();
                    } catch (Throwable e) {
                        Log.e("LogcatProcessProvider", "error destroying log process", e);
                    }
                }
                return;
            case 4:
                BringgSDKClient client = (BringgSDKClient) target;

                // The started listener fires only when the shift is confirmed synced with the
                // server. It is then cleared, so one registration fires at most once.
                if (client.ensureShiftSyncedWithServer()) {
                    OnShiftStartedListener listener = client.shiftStartedListener;
                    if (listener != null) {
                        listener.onShiftStarted();
                        client.setOnShiftStartedListener(null);
                    }
                }

                // The observer, the shift and the active flag are set up even when the sync check
                // fails. ShiftCleanupRunnable kind 5 undoes these same three steps.
                client.networkConnectivityLiveData.observeForever(client.connectionStateObserver);
                BringgLog.info(LogTag.START_SHIFT, "onShiftForegroundServiceStarted, all shift based guys are now started");
                client.shiftMutableLiveData.postValue(client.getShift());
                client.shiftActiveLiveData.postValue(Boolean.TRUE);
                return;
            default:
                ((EndShiftResultCallback) target).onIrrecoverableError();
        }
    }
}
