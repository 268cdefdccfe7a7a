/*
 * A button whose background is set to the theme colour from ColorManager when it is built.
 */
package com.galvoria.client.ui.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.galvoria.client.controllers.ColorManager;

/**
 * A button in the app's theme colour.
 */
public class BringgButton extends AppCompatButton {

    public BringgButton(@NonNull Context context) {
        this(context, null);
    }

    public BringgButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        // The colour is read once per call, so a later theme change shows only after init runs
        // again. setBackgroundColor also replaces the button's default background drawable.
        setBackgroundColor(ColorManager.getThemeColor());
    }
}
