package com.galvoria.client.ui.activities;

import com.galvoria.client.util.ui.ForegroundAwareContext;

/**
 * A screen that knows whether it is in the foreground (between onResume and onPause).
 */
public abstract class ForegroundAwareActivity extends BaseActivity implements ForegroundAwareContext {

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

    @Override
    public boolean isInForeground() {
        return inForeground;
    }

    @Override
    public boolean isActive() {
        return !isActivityFinishing();
    }
}
