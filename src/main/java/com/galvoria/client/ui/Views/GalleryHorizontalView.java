package com.galvoria.client.ui.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * The strip of gallery images under the camera; shows a loading view while the images load.
 */
public class GalleryHorizontalView extends FrameLayout {

    public interface GalleryHorizontalViewListener {
        void onImagesSelected(List<Integer> imageIds);
    }

    @NonNull
    public final View loadingView;
    @Nullable
    public GalleryHorizontalViewListener listener;

    public GalleryHorizontalView(@NonNull Context context) {
        this(context, null);
    }

    public GalleryHorizontalView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadingView = new ProgressBar(context);
        addView(loadingView);
    }

    public void setListener(@Nullable GalleryHorizontalViewListener listener) {
        this.listener = listener;
    }

    /** Hands the chosen images to the listener. */
    public void selectImages(@NonNull List<Integer> imageIds) {
        if (listener != null) {
            listener.onImagesSelected(imageIds);
        }
    }
}
