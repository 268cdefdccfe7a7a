package com.galvoria.client.ui.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that shows an icon glyph next to an inventory value.
 */
public class FontAwesomeTextView extends AppCompatTextView {

    public FontAwesomeTextView(@NonNull Context context) {
        this(context, null);
    }

    public FontAwesomeTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
