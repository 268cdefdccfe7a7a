/*
 * A click on the view this listener is attached to dismisses the snackbar it was built with.
 */
package app.callbacks2;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Used for snackbar dismissal.
 */
public final class SnackbarDismissListener implements View.OnClickListener {
    public final Snackbar snackbar;

    public SnackbarDismissListener(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    @Override
    public void onClick(View v) {
        snackbar.dismiss();
    }
}
