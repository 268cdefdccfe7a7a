/*
 * Resolves a colour resource to its ARGB int through ContextCompat, which applies the context's
 * theme on platforms that support that.
 */
package com.galvoria.client.util.ui;

import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

/** Colours of the app's resources. */
public final class ColorUtils {
    private ColorUtils() {
    }

    @ColorInt
    public static int getColor(@NonNull Context context, @ColorRes int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
