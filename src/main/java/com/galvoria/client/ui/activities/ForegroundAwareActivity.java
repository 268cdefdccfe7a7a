package com.galvoria.client.ui.activities;

/**
 * A screen that knows whether it is in the foreground (between onResume and onPause).
 */
public abstract class ForegroundAwareActivity extends BaseActivity {

    public boolean inForeground;

    @Override
    public void onResume() {
        super.onResume();
        inForeground = true;
    }

    @Override
    public void onPause() {
        inForeground = false;
        super.onPause();
    }

    public boolean isInForeground() {
        return inForeground;
    }

    public boolean isActive() {
        return !isActivityFinishing();
    }
}
