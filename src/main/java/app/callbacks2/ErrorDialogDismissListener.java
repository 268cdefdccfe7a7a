/*
 * Drops the error manager's reference to its dialog when that dialog is dismissed, so the manager
 * no longer points at a dialog that has closed.
 */
package app.callbacks2;

import android.content.DialogInterface;

import com.galvoria.client.controllers.ErrorManager;

/**
 * Clears the error manager's dialog when it is dismissed.
 */
public final class ErrorDialogDismissListener implements DialogInterface.OnDismissListener {
    public final ErrorManager errorManager;

    public ErrorDialogDismissListener(ErrorManager errorManager) {
        this.errorManager = errorManager;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        errorManager.errorDialog = null;
    }
}
