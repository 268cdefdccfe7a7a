package com.galvoria.client.ui.activities;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galvoria.client.ui.dialogs.FormBackPressDialog;
import com.galvoria.client.ui.fragments.LocationPermissionsFragment;
import com.galvoria.client.ui.viewmodels.LocationState;

import evlaria.shift.OnShiftEndListener;

import java.util.Timer;

import kotlin.Unit;

/**
 * A screen that follows the driver's shift; while the end of a shift waits for the server it
 * alternates the waiting and retry messages in its text switcher.
 */
public abstract class ShiftAwareActivity extends ForegroundAwareActivity implements OnShiftEndListener {

    /** Milliseconds between two messages of the end-shift text switcher. */
    public static final int TEXT_SWITCHER_INTERVAL = 3000;

    @Nullable
    public CountDownTimer endShiftCountDownTimer;
    public long endShiftTimeLeft;
    public int currentTextIndex;
    @Nullable
    public TextSwitcher endShiftNotificationTextSwitcher;
    @Nullable
    public Timer endShiftTextTimer;

    public abstract void startShift();

    @Override
    public void onResume() {
        super.onResume();
        getApp().getSDKClientInstance().setOnEndShiftResponseListener(this);
        if (getApp().getSDKClientInstance().isWaitingForEndShiftResponse()) {
            onWaitingForEndShiftResponse();
        }
    }

    @Override
    public void onPause() {
        getApp().getSDKClientInstance().setOnEndShiftResponseListener(null);
        onEndShiftApproved();
        super.onPause();
    }

    /** Until the server answers the end of the shift, the text switcher shows the end-shift messages. */
    @Override
    public void onWaitingForEndShiftResponse() {
        runOnUiThread(() -> {
            if (endShiftTextTimer == null && endShiftNotificationTextSwitcher != null) {
                endShiftNotificationTextSwitcher.setVisibility(View.VISIBLE);
                endShiftTextTimer = new Timer(true);
                endShiftTextTimer.schedule(new UiThreadTimerTask(this), 0, TEXT_SWITCHER_INTERVAL);
            }
        });
    }

    @Override
    public void onEndShiftApproved() {
        runOnUiThread(() -> {
            if (endShiftTextTimer != null) {
                endShiftTextTimer.cancel();
                endShiftTextTimer = null;
                endShiftNotificationTextSwitcher.setVisibility(View.GONE);
            }
        });
    }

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
