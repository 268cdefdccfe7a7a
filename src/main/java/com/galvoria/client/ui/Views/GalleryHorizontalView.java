/*
 * Shows a horizontal list of gallery images with a done button beside it, in a frame that also
 * holds a progress view. The list draws from the ImageGalleryAdapter given to setAdapter, and the
 * view keeps that adapter in its adapter field. done's click goes to a TertiaryClickHandler built
 * on this view. The listener field holds whoever is told of the selected image ids.
 */
package com.galvoria.client.ui.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvoria.client.R;
import com.galvoria.client.ui.adapters.ImageGalleryAdapter;

import java.util.List;

import app.ui.click.TertiaryClickHandler;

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
    @NonNull
    public final RecyclerView imagesView;
    @Nullable
    public ImageGalleryAdapter adapter;

    public GalleryHorizontalView(@NonNull Context context) {
        this(context, null);
    }

    public GalleryHorizontalView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadingView = new ProgressBar(context);
        imagesView = new RecyclerView(context);
        // The layout is horizontal and not reversed, so items run in adapter order from the start
        // edge.
        imagesView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        Button done = new Button(context);
        done.setText(R.string.done);
        done.setOnClickListener(new TertiaryClickHandler(this));
        LinearLayout strip = new LinearLayout(context);
        // Width 0 with weight 1 gives the list all the width the done button leaves free.
        strip.addView(imagesView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        strip.addView(done);
        addView(strip);
        // Added after the strip, so the progress view is drawn over it in the frame.
        addView(loadingView);
    }

    /** Shows these pictures; done hands the selected ones to the listener. */
    public void setAdapter(@NonNull ImageGalleryAdapter adapter) {
        this.adapter = adapter;
        imagesView.setAdapter(adapter);
    }

    public void setListener(@Nullable GalleryHorizontalViewListener listener) {
        this.listener = listener;
    }
}
