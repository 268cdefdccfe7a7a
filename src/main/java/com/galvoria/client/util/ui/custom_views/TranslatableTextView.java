package com.galvoria.client.util.ui.custom_views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view whose text comes from the app's string resources, in the app's regular face.
 */
public class TranslatableTextView extends AppCompatTextView {

    public TranslatableTextView(@NonNull Context context) {
        this(context, null);
    }

    public TranslatableTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontUtil.INSTANCE.getRegularFontFamily(context));
    }
}
