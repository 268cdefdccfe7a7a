package com.galvoria.client.util;

import android.text.InputFilter;
import android.text.Spanned;

import androidx.annotation.NonNull;

/**
 * Lets only edits through that leave a whole number between min and max (both included). An edit
 * that leaves a number out of range is dropped and reported to the callback.
 */
public class InputFilterMinMax implements InputFilter {

    public interface Callback {
        void onNotInRange(int input);
    }

    private final int min;
    private final int max;
    @NonNull
    private final Callback callback;

    public InputFilterMinMax(@NonNull String min, @NonNull String max, @NonNull Callback callback) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
        this.callback = callback;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String text = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        try {
            int input = Integer.parseInt(text);
            if (input >= min && input <= max) {
                return null;
            }
            callback.onNotInRange(input);
        } catch (NumberFormatException ignored) {
            // Not a number (an empty field included): the edit is dropped.
        }
        return "";
    }
}
