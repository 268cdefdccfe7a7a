/*
 * Shows the lock layout; pressing its unlock button reports event 1 through the base class and
 * then asks the host to show the unlock screen. The host becomes the callback in onAttach only if
 * it implements LockScreenCallback. Without such a host, presses are still reported but open
 * nothing.
 */
package com.galvoria.client.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvoria.client.R;

/**
 * Covers the app while the driver drives; the driver may go on to the unlock screen.
 */
public class LockScreenFragment extends BaseLockScreenFragment {
    public static final String TAG = "LockScreenFragment";
    /**
     * Returned by getScreenName; the unlock screen returns 2.
     */
    public static final int SCREEN_NAME = 1;

    public interface LockScreenCallback {
        void showUnlockScreen();
    }

    @Nullable
    public LockScreenCallback callback;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof LockScreenCallback) {
            callback = (LockScreenCallback) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lock_screen, container, false);
        view.findViewById(R.id.lock_screen_unlock_button).setOnClickListener(v -> {
            // The event is reported before the callback check, so it is recorded even when no host
            // listens.
            reportEvent(1);
            if (callback != null) {
                callback.showUnlockScreen();
            }
        });
        return view;
    }

    @Override
    public int getScreenName() {
        return SCREEN_NAME;
    }
}
