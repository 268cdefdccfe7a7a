/*
 * Keeps the locked flag and the time of the last manual unlock, and drives the lock and unlock
 * fragments through whichever screen last registered. Driving detection calls
 * lockApplicationIfEnoughTimePassed, while unlockApplication and dismissUnlockScreen both end in
 * unlock(), which clears the flag, removes both fragments and reports the event. The flag outlives
 * unregister, and a screen that registers afterwards calls setLockScreenByDrivingState to show it.
 */
package com.galvoria.client.controllers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galvoria.client.logging.ActionMonitor;
import com.galvoria.client.ui.fragments.LockScreenFragment;
import com.galvoria.client.ui.fragments.UnlockScreenFragment;

import evlaria.logging.BringgLog;
import evlaria.models.tasks.Task;

/**
 * Locks the app's screens while the driver drives and unlocks them when parked or when the driver
 * confirms not driving. One screen at a time is registered to show the lock and unlock fragments.
 */
public class LockScreenSupervisor {
    public static final String TAG = "LockScreenSupervisor";
    /** After the driver unlocked by hand, driving does not lock again before this has passed. */
    public static final long MIN_TIME_BETWEEN_LOCKS_MILLIS = 5 * 60 * 1000;

    /**
     * Implemented by the registered screen; every fragment change this class makes goes through
     * it, by tag.
     */
    public interface LockScreenFragmentsInteractionCallback {
        void showRelevantFragment(@NonNull Fragment fragment, @NonNull String tag);

        void removeFragmentByTag(@NonNull String tag);
    }

    public interface LockScreenUiStateListener {
        int getAppForegroundState();

        boolean isScreenInForeground();
    }

    @Nullable
    private LockScreenFragmentsInteractionCallback fragmentsCallback;
    @Nullable
    private LockScreenUiStateListener uiStateListener;
    /**
     * Not reset by register or unregister, so a screen registering later still learns the app is
     * locked.
     */
    private boolean appLocked;
    /**
     * Zero until the first manual unlock, so the first driving lock is never held back, as the
     * current time minus zero is far above five minutes.
     */
    private long lastManualUnlockTime;

    public void register(@NonNull LockScreenFragmentsInteractionCallback fragmentsCallback,
                         @NonNull LockScreenUiStateListener uiStateListener) {
        // Registering replaces any earlier screen; only the latest one gets fragment calls.
        this.fragmentsCallback = fragmentsCallback;
        this.uiStateListener = uiStateListener;
    }

    public void unregister() {
        fragmentsCallback = null;
        uiStateListener = null;
    }

    public boolean isAppLocked() {
        return appLocked;
    }

    /** A screen that just registered shows the lock the app is in. */
    public void setLockScreenByDrivingState(@NonNull String source) {
        BringgLog.info(TAG, "set lock screen by driving state, locked=" + appLocked + " source=" + source);
        // When locked, any unlock fragment is taken off and a fresh lock fragment shown; when
        // unlocked, both are removed.
        if (appLocked) {
            showLockScreen(UnlockScreenFragment.TAG);
        } else if (fragmentsCallback != null) {
            fragmentsCallback.removeFragmentByTag(LockScreenFragment.TAG);
            fragmentsCallback.removeFragmentByTag(UnlockScreenFragment.TAG);
        }
    }

    public void lockApplicationIfEnoughTimePassed(@NonNull String source) {
        // Example: a manual unlock at time t and driving at t plus three minutes gives 180000,
        // below 300000, so no lock; at t plus six minutes it locks. Only dismissUnlockScreen sets
        // this time.
        if (System.currentTimeMillis() - lastManualUnlockTime < MIN_TIME_BETWEEN_LOCKS_MILLIS) {
            BringgLog.info(TAG, "driving detected soon after manual unlock, not locking, source=" + source);
            return;
        }
        if (appLocked) {
            return;
        }
        // The flag is set even with no screen registered, when showLockScreen does nothing; the
        // lock then appears once a screen registers.
        appLocked = true;
        BringgLog.info(TAG, "locking application, source=" + source);
        showLockScreen(UnlockScreenFragment.TAG);
    }

    public void unlockApplication(@Nullable Task task, @NonNull String source) {
        // When already unlocked, nothing is removed or reported.
        if (!appLocked) {
            return;
        }
        unlock(task, source);
    }

    public void showUnlockScreen() {
        if (fragmentsCallback != null) {
            fragmentsCallback.showRelevantFragment(new UnlockScreenFragment(), UnlockScreenFragment.TAG);
        }
    }

    /** Leaves the screen named by the tag and shows the lock screen. */
    public void showLockScreen(@NonNull String tag) {
        if (fragmentsCallback == null) {
            return;
        }
        fragmentsCallback.removeFragmentByTag(tag);
        // Removing the lock fragment before adding a new one keeps a single copy on repeated
        // calls.
        fragmentsCallback.removeFragmentByTag(LockScreenFragment.TAG);
        fragmentsCallback.showRelevantFragment(new LockScreenFragment(), LockScreenFragment.TAG);
    }

    /** The driver confirmed not driving. */
    public void dismissUnlockScreen(@Nullable Task task, @NonNull String dismissBy) {
        // Recorded before unlocking, so the five-minute pause counts from the driver's
        // confirmation.
        lastManualUnlockTime = System.currentTimeMillis();
        unlock(task, dismissBy);
    }

    private void unlock(@Nullable Task task, @NonNull String source) {
        appLocked = false;
        BringgLog.info(TAG, "unlocking application, source=" + source);
        if (fragmentsCallback != null) {
            fragmentsCallback.removeFragmentByTag(UnlockScreenFragment.TAG);
            fragmentsCallback.removeFragmentByTag(LockScreenFragment.TAG);
        }
        // Screen and detail go out as zero, with no error.
        reportLockScreenEvent(task, 0, 0, null);
    }

    public void reportLockScreenEvent(@Nullable Task task, int screenName, int detail, @Nullable String errorMessage) {
        ActionMonitor.getInstance().onAction(TAG, "lock screen event screen=" + screenName + " detail=" + detail
                + " locked=" + appLocked + " task_id=" + (task == null ? 0 : task.getId())
                + (errorMessage == null ? "" : " error=" + errorMessage));
    }
}
