/*
 * Shows two confirmation dialog fragments on a bare AppCompat activity, presses one button on each
 * and checks that the callback received the matching DialogAction. The callbacks are Kotlin
 * lambdas, so each returns Unit.INSTANCE, and answers collects what they were handed.
 */
package com.galvoria.client.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;

import androidx.appcompat.app.*;

import com.galvoria.client.ui.shift.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

import kotlin.*;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogsTest {

    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final List<Object> answers = new ArrayList<>();

    /**
     * DialogFragment.show commits its transaction asynchronously, so the looper is idled before
     * the latest dialog is fetched.
     */
    private AlertDialog shown() {
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void mergeAsksAboutTheSelectedOrdersAndReportsTheAnswer() {
        MergeTasksConfirmDialog.Companion.newInstance(3, a -> { answers.add(a); return Unit.INSTANCE; })
                .show(activity.getSupportFragmentManager(), MergeTasksConfirmDialog.TAG);
        AlertDialog dialog = shown();
        // The count passed to newInstance appears in the message, here 3.
        assertEquals("Merge 3 orders into one group?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles again so any work the click posted has run before answers is read.
        ShadowLooper.idleMainLooper();
        assertEquals(MergeTasksConfirmDialog.DialogAction.BUTTON_POSITIVE, answers.get(0));
    }

    @Test
    public void startShiftReportsTheDriversChoice() {
        StartShiftDialog.Companion.newInstance(a -> { answers.add(a); return Unit.INSTANCE; })
                .show(activity.getSupportFragmentManager(), StartShiftDialog.TAG);
        shown().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(StartShiftDialog.DialogAction.BUTTON_NEGATIVE, answers.get(0));
    }
}
