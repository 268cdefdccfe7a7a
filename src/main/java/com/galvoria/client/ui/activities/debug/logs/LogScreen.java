/*
 * Debug screen that starts a background thread with itself as the LogViewUpdater, stores each
 * entry it is given and appends it to a text view on the main thread.
 */
package com.galvoria.client.ui.activities.debug.logs;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvoria.client.R;
import com.galvoria.client.ui.activities.BaseActivity;

import app.runnables.ShiftStartRunnable;

import java.util.ArrayList;
import java.util.List;

/**
 * Debug screen that lists the device log; lines may arrive from a reading thread.
 */
public class LogScreen extends BaseActivity implements LogViewUpdater {
    public final List<LogEntry> entries = new ArrayList<>();
    @Nullable
    public TextView logView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_screen);
        logView = findViewById(R.id.log_text);
        // ShiftStartRunnable runs on this separate thread, so onCreate returns without waiting for
        // it.
        new Thread(new ShiftStartRunnable(this), "LogScreen").start();
    }

    @Override
    public void updateView(@NonNull LogEntry entry) {
        // Guarded by the list's own lock because updateView may run on that thread rather than the
        // main one.
        synchronized (entries) {
            entries.add(entry);
        }
        runOnUiThread(() -> {
            // The append is posted to the main thread because views may only be touched there.
            if (logView != null) {
                logView.append(entry + "\n");
            }
        });
    }
}
