/*
 * A form's photo field holding one take_photo button; the click goes to a DialogClickListener
 * built on this view.
 */
package com.galvoria.client.ui.Views;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvoria.client.R;

import app.ui.click.DialogClickListener;

/** A form's photo field: its add button asks the listener for a picture. */
public class FormPhotoView extends LinearLayout {

    public interface FormPhotoViewListener {
        void onAddImageClicked(@NonNull Context context);
    }

    /**
     * This stays null until a caller sets it, so code that calls it must check first.
     */
    @Nullable
    public FormPhotoViewListener listener;

    public FormPhotoView(@NonNull Context context) {
        super(context);
        Button add = new Button(context);
        add.setText(R.string.take_photo);
        add.setOnClickListener(new DialogClickListener(this));
        addView(add);
    }
}
