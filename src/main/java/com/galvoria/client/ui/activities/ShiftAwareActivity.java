package com.galvoria.client.ui.activities;

import android.os.CountDownTimer;
import android.widget.TextSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galvoria.client.ui.dialogs.FormBackPressDialog;
import com.galvoria.client.ui.fragments.LocationPermissionsFragment;
import com.galvoria.client.ui.viewmodels.LocationState;

import kotlin.Unit;

/**
 * A screen that follows the driver's shift; while the end of a shift waits for the server it
 * alternates the waiting and retry messages in its text switcher.
 */
public abstract class ShiftAwareActivity extends ForegroundAwareActivity {

    /** Milliseconds between two messages of the end-shift text switcher. */
    public static final int TEXT_SWITCHER_INTERVAL = 3000;

    @Nullable
    public CountDownTimer endShiftCountDownTimer;
    public long endShiftTimeLeft;
    public int currentTextIndex;
    @Nullable
    public TextSwitcher endShiftNotificationTextSwitcher;

    public abstract void startShift();

    /** Without location permission the permission prompt is shown; once given, it goes away. */
    public void onLocationStateChanged(@NonNull LocationState locationState) {
        Fragment prompt = getSupportFragmentManager().findFragmentByTag(LocationPermissionsFragment.TAG);
        if (!locationState.isPermissionGranted()) {
            if (prompt == null && !isActivityFinishing()) {
                new LocationPermissionsFragment().show(getSupportFragmentManager(), LocationPermissionsFragment.TAG);
            }
        } else if (prompt instanceof LocationPermissionsFragment) {
            ((LocationPermissionsFragment) prompt).dismissAllowingStateLoss();
        }
    }

    /** The form's Back dialog: leaving closes the form shown over the screen; staying keeps it. */
    @NonNull
    public static Unit onFormBackPressDialogAction(@NonNull ShiftAwareActivity activity, @NonNull FormBackPressDialog dialog,
                                                   @NonNull FormBackPressDialog.DialogAction action) {
        dialog.dismissAllowingStateLoss();
        if (action == FormBackPressDialog.DialogAction.BUTTON_POSITIVE) {
            activity.getSupportFragmentManager().popBackStack();
        }
        return Unit.INSTANCE;
    }
}
