/*
 * Shared runnable that ends the current app process by killing its own process id when run.
 */
package com.galvoria.client.ui.activities;

import android.os.Process;

public final class ProcessKillRunnable implements Runnable {
    public static final ProcessKillRunnable INSTANCE = new ProcessKillRunnable();

    @Override
    public final void run() {
        Process.killProcess(Process.myPid());
    }
}
