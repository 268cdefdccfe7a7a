/*
 * Robolectric tests for small helpers used by the task list screen, each built on a bare
 * TaskListActivity with no server fake. They cover DialogClickListener in its activity form and
 * its action form, and the timed dialog path through showDialogWithTimeout and
 * DismissDialogTimerTask. They also check that ProcessKillRunnable kills the test's own process.
 */
package com.galvoria.client.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.*;
import android.content.*;
import android.os.Process;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class TaskListDialogHandlersTest {
    @Test
    public void updateButtonOpensTheStorePageAndFinishes() {
        TaskListActivity activity = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        // Given the activity, the positive button must open the app's market details page and
        // finish the activity.
        new DialogClickListener(activity).onClick(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.galvoria.client",
                Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void actionButtonRunsTheActionThenDismisses() {
        TaskListActivity activity = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("m").show();
        boolean[] ran = {false};
        // A one-element array lets the lambda record that it ran. The dialog must also be
        // dismissed.
        new DialogClickListener(() -> ran[0] = true).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(ran[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void timedDialogClosesAndIsForgotten() {
        TaskListActivity activity = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(activity).setMessage("m").create();
        // The 60_000 ms timeout is never waited out. The test runs the timer task directly.
        activity.showDialogWithTimeout(dialog, 60_000);
        assertSame(dialog, activity.activeDialog);
        new DismissDialogTimerTask(activity, dialog).run();
        assertFalse(dialog.isShowing());
        assertNull(activity.activeDialog);
    }

    @Test
    public void killRunnableKillsOwnProcess() {
        ProcessKillRunnable.INSTANCE.run();
        // ShadowProcess records the kill instead of ending the test process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
