package com.galvoria.client.controllers;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.galvoria.client.R;

/**
 * The app's theme colour, for the views that paint themselves with it.
 */
public final class ColorManager {

    private ColorManager() {
    }

    @ColorInt
    public static int getThemeColor() {
        return ContextCompat.getColor(BringgApp.getInstance(), R.color.primary);
    }
}
