/*
 * Static helpers that build and show the app's dialogs: plain alerts, yes/no questions with
 * optional check boxes, and the end-break prompt. They also supply the button and row pieces that
 * the fragment dialogs build their layouts from. Each AlertDialog helper creates, shows and
 * returns its dialog in one call, and the decision buttons wrap their optional actions in
 * DialogClickListener.
 */
package com.galvoria.client.util.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.galvoria.client.R;
import com.galvoria.client.ui.activities.DialogClickListener;
import com.galvoria.client.util.ui.ForegroundAwareContext;

import evlaria.content.breaks.BreakActions;
import evlaria.logging.BringgLog;

public final class DialogUtil {

    public static final String TAG = "DialogUtil";

    private DialogUtil() {
    }

    /**
     * The two answers of a yes/no question.
     */
    public interface IUserInteractionCallback {
        void onApproved();

        void onRejected();
    }

    @Nullable
    public static AlertDialog showAlertMessage(@NonNull Activity activity, @Nullable String message) {
        // A null title means the alert shows only the message and the OK button.
        return showAlert(activity, null, message);
    }

    @Nullable
    public static AlertDialog showAlert(@NonNull Activity activity, @Nullable String title, @Nullable String message) {
        // A finishing activity gets no dialog: the message is logged and null is returned, so
        // callers must check the result.
        if (activity.isFinishing()) {
            BringgLog.error(TAG, "not showing alert on a finishing activity, message=" + message);
            return null;
        }
        // show() both creates and displays the dialog; the OK button only dismisses it.
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dismiss(dialog))
                .show();
    }

    @NonNull
    public static Button button(@NonNull Context context, @StringRes int textId, @NonNull View.OnClickListener listener) {
        // The listener is attached before returning; callers place the button in a layout
        // themselves, as row() does.
        Button button = new Button(context);
        button.setText(textId);
        button.setOnClickListener(listener);
        return button;
    }

    @NonNull
    public static LinearLayout row(@NonNull Context context, @NonNull View... views) {
        // Views are added in argument order using LinearLayout's default horizontal orientation;
        // passing no views gives an empty row.
        LinearLayout row = new LinearLayout(context);
        for (View view : views) {
            row.addView(view);
        }
        return row;
    }

    public static void dismiss(@Nullable DialogInterface dialog) {
        // Accepts null, so button lambdas can pass their dialog straight through.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** A yes/no question; each button runs its action (when given) and closes the dialog. */
    @NonNull
    public static AlertDialog createDecisionDialog(@NonNull ForegroundAwareContext context, @StringRes int titleId, @StringRes int messageId,
                                                   @StringRes int positiveId, @StringRes int negativeId,
                                                   @Nullable IDialogAction positiveAction, @Nullable IDialogAction negativeAction) {
        // The context is cast to Activity, so at run time it must be one or the cast throws
        // ClassCastException.
        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) context)
                .setMessage(messageId)
                .setPositiveButton(positiveId, new DialogClickListener(positiveAction))
                .setNegativeButton(negativeId, new DialogClickListener(negativeAction));
        // 0 is not a valid resource id, so a titleId of 0 stands for no title and the dialog shows
        // only the message.
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        return builder.show();
    }

    /** A yes/no question with check boxes; each button runs its action (when given) and closes the dialog. */
    @NonNull
    public static AlertDialog createYesNoWithCheckboxDialog(@NonNull Activity activity, @StringRes int titleId,
                                                            @Nullable IDialogAction positiveAction, @Nullable IDialogAction negativeAction,
                                                            @NonNull String[] items, @NonNull DialogInterface.OnMultiChoiceClickListener listener) {
        // The null checked-items array starts every box unchecked; each toggle goes to listener,
        // and the buttons use the platform's yes and no strings.
        return new AlertDialog.Builder(activity)
                .setTitle(titleId)
                .setMultiChoiceItems(items, null, listener)
                .setPositiveButton(android.R.string.yes, new DialogClickListener(positiveAction))
                .setNegativeButton(android.R.string.no, new DialogClickListener(negativeAction))
                .show();
    }

    /** The driver is on a break while starting work: the dialog offers to end it. */
    @NonNull
    public static AlertDialog showEndBreakDialog(@NonNull Activity activity, long breakId, @NonNull BreakActions breakActions) {
        // Only the positive button acts: it asks breakActions to end breakId and logs whether a
        // non-null result came back. The negative button has no listener and just closes the
        // dialog.
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.end_break_message)
                .setPositiveButton(R.string.end_break, (dialog, which) -> breakActions.endBreak(breakId,
                        ended -> BringgLog.info(TAG, "break " + breakId + " ended=" + (ended != null))))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
