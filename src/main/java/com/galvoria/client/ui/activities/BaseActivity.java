package com.galvoria.client.ui.activities;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.galvoria.client.controllers.BringgApp;

/**
 * Base of the app's screens: reaches the application and what it holds.
 */
public abstract class BaseActivity extends AppCompatActivity {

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
