/*
 * Gives lock-screen fragments two optional callbacks, taken from the host context when it
 * implements them and dropped on detach. The reportEvent helper sends the screen's number and a
 * detail code along with the host's next or active task. Reports made while detached, or from a
 * host without the analytics callback, are skipped.
 */
package com.galvoria.client.ui.fragments;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import evlaria.models.tasks.Task;

/**
 * A screen shown over the app while the driver drives; it reports what the driver does on it.
 */
public abstract class BaseLockScreenFragment extends Fragment {

    public interface LockScreenAnalyticsCallback {
        void reportLockScreenEvent(@Nullable Task task, int screenName, int detail, @Nullable String errorMessage);
    }

    public interface BaseLockScreenCallback {
        @Nullable
        Task getNextOrActiveTask();
    }

    @Nullable
    public LockScreenAnalyticsCallback analyticsCallback;
    @Nullable
    public BaseLockScreenCallback baseCallback;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof LockScreenAnalyticsCallback) {
            analyticsCallback = (LockScreenAnalyticsCallback) context;
        }
        if (context instanceof BaseLockScreenCallback) {
            baseCallback = (BaseLockScreenCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        analyticsCallback = null;
        // Cleared so the fragment holds no reference to a host it was detached from.
        baseCallback = null;
    }

    /** The screen's number in the lock screen reports. */
    public abstract int getScreenName();

    public void reportEvent(int detail) {
        if (analyticsCallback != null) {
            // A host without the task callback still gets the report, with a null task.
            analyticsCallback.reportLockScreenEvent(baseCallback == null ? null : baseCallback.getNextOrActiveTask(),
                    getScreenName(), detail, null);
        }
    }
}
