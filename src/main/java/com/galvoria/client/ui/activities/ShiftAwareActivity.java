package com.galvoria.client.ui.activities;

import android.os.CountDownTimer;
import android.widget.TextSwitcher;

import androidx.annotation.Nullable;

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
}
