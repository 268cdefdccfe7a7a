/*
 * Shows the device's pictures in fixed-size cells and marks the selected ones with a dark
 * translucent overlay. selectedImages holds list positions and is the state shared by binding and
 * the click path. onBindViewHolder reads it to set the overlay, and each cell's click goes to a
 * ClickActionListener given the holder.
 */
package com.galvoria.client.ui.adapters;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvoria.client.R;

import java.util.ArrayList;
import java.util.List;

import cardactions.ClickActionListener;

/** The device's pictures, one cell each; the driver selects the ones to add to a form. */
public class ImageGalleryAdapter extends RecyclerView.Adapter<ImageGalleryAdapter.GalleryItemHolder> {

    /** Told how many pictures are selected after each change. */
    public interface SelectionListener {
        void onImageAmountSelectedChanged(int amount);
    }

    @NonNull
    public final List<Uri> images;
    /** The positions of the selected pictures, in the order the driver picked them. */
    public final List<Integer> selectedImages = new ArrayList<>();
    @NonNull
    public final SelectionListener selectionListener;

    public ImageGalleryAdapter(@NonNull List<Uri> images, @NonNull SelectionListener selectionListener) {
        this.images = images;
        this.selectionListener = selectionListener;
    }

    @NonNull
    public List<Integer> getSelectedImageIds() {
        // Returns a copy, so later selection changes do not alter a list the caller already holds,
        // and the caller cannot change the adapter's selection through it.
        return new ArrayList<>(selectedImages);
    }

    @NonNull
    @Override
    public GalleryItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GalleryItemHolder(this, new FrameLayout(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull GalleryItemHolder holder, int position) {
        holder.imageView.setImageURI(images.get(position));
        // The cell is tagged with its position so a click handler can tell which picture was
        // tapped.
        holder.itemView.setTag(position);
        // Alpha is set in both cases because cells are reused: without it, a cell once shown as
        // selected would keep its overlay for another picture. contains gets the boxed position,
        // so it compares values.
        holder.selectedOverlay.setAlpha(selectedImages.contains(position) ? 1f : 0f);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public static class GalleryItemHolder extends RecyclerView.ViewHolder {
        @NonNull
        public final ImageGalleryAdapter adapter;
        public final ImageView imageView;
        public final View selectedOverlay;

        public GalleryItemHolder(@NonNull ImageGalleryAdapter adapter, @NonNull FrameLayout cell) {
            super(cell);
            this.adapter = adapter;
            imageView = new ImageView(cell.getContext());
            selectedOverlay = new View(cell.getContext());
            selectedOverlay.setBackgroundResource(R.color.dark_grey_transparent);
            cell.addView(imageView, 240, 240);
            // The overlay is added after the image, so the FrameLayout draws it on top; both views
            // are 240 by 240 pixels.
            cell.addView(selectedOverlay, 240, 240);
            cell.setOnClickListener(new ClickActionListener(this));
        }
    }
}
