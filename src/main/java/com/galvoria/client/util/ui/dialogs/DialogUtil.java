package com.galvoria.client.util.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
        return showAlert(activity, null, message);
    }

    @Nullable
    public static AlertDialog showAlert(@NonNull Activity activity, @Nullable String title, @Nullable String message) {
        if (activity.isFinishing()) {
            BringgLog.error(TAG, "not showing alert on a finishing activity, message=" + message);
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dismiss(dialog))
                .show();
    }

    public static void dismiss(@Nullable DialogInterface dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
