/*
 * Static helper that inflates a layout using the context of an existing view.
 */
package com.galvoria.client.ui.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Inflates a layout with the context of the given view. */
public final class ViewInflater {

    /**
     * No instances; only the static method is meant to be used.
     */
    private ViewInflater() {
    }

    @NonNull
    public static View inflate(@NonNull View view, @LayoutRes int layout, @Nullable ViewGroup root, boolean attachToRoot) {
        // Taking the context from the view makes the layout inflate with that view's theme.
        return LayoutInflater.from(view.getContext()).inflate(layout, root, attachToRoot);
    }
}
