/*
 * Shows confirm and cancel buttons. Confirm reports event 2 and asks the host to dismiss the
 * unlock screen with the reason "driver_confirmed_not_driving". Cancel reports event 3 and asks
 * the host to show the lock screen, passing this fragment's TAG. The host becomes the callback
 * only if it implements UnlockScreenCallback, and presses are reported even without one.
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
 * Asks the driver to confirm not driving; confirming unlocks the app, going back shows the lock
 * screen again.
 */
public class UnlockScreenFragment extends BaseLockScreenFragment {
    public static final String TAG = "UnlockScreenFragment";
    /**
     * Returned by getScreenName; the lock screen returns 1.
     */
    public static final int SCREEN_NAME = 2;

    public interface UnlockScreenCallback {
        void dismissUnlockScreen(@NonNull String dismissBy);

        void showLockScreen(@NonNull String tag);
    }

    @Nullable
    public UnlockScreenCallback callback;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof UnlockScreenCallback) {
            callback = (UnlockScreenCallback) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unlock_screen, container, false);
        view.findViewById(R.id.unlock_screen_confirm_button).setOnClickListener(v -> {
            // Each event is reported before the callback check, so it is recorded even when no
            // host listens.
            reportEvent(2);
            if (callback != null) {
                callback.dismissUnlockScreen("driver_confirmed_not_driving");
            }
        });
        view.findViewById(R.id.unlock_screen_cancel_button).setOnClickListener(v -> {
            reportEvent(3);
            if (callback != null) {
                // TAG is passed as the tag argument of showLockScreen.
                callback.showLockScreen(TAG);
            }
        });
        return view;
    }

    @Override
    public int getScreenName() {
        return SCREEN_NAME;
    }
}
