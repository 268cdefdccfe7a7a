package com.galvoria.client.ui.activities;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.galvoria.client.controllers.BringgApp;

/**
 * Base of the app's screens: reaches the application and what it holds.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** The banner over the screen's content ("no internet" and other notices); null where the screen has none. */
    @Nullable
    public TextView topNotificationView;

    @NonNull
    public BringgApp getApp() {
        return (BringgApp) getApplication();
    }

    public boolean isActivityFinishing() {
        return isFinishing() || isDestroyed() || getSupportFragmentManager().isStateSaved();
    }

    public void removeFragment(@NonNull Fragment fragment) {
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }
}
