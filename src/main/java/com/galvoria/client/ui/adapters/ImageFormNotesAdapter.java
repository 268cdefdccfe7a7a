/*
 * Shows each uri of images as a bare ImageView cell, with the list position picking the uri. Every
 * cell's click goes to a TertiaryClickHandler that receives the cell's holder, and through the
 * holder the adapter and its imageClickListener can be reached.
 */
package com.galvoria.client.ui.adapters;

import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.ui.click.TertiaryClickHandler;

/** The pictures of a form's notes, one cell each; a click tells the listener which one. */
public class ImageFormNotesAdapter extends RecyclerView.Adapter<ImageFormNotesAdapter.NoteImageViewHolder> {

    public interface ImageClickListener {
        void onImageClicked(int position);
    }

    @NonNull
    public final List<Uri> images;
    @NonNull
    public final ImageClickListener imageClickListener;

    /**
     * The list is kept by reference, not copied here, so later changes to it show only after the
     * caller notifies the adapter.
     */
    public ImageFormNotesAdapter(@NonNull List<Uri> images, @NonNull ImageClickListener imageClickListener) {
        this.images = images;
        this.imageClickListener = imageClickListener;
    }

    @NonNull
    @Override
    public NoteImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NoteImageViewHolder(this, new ImageView(parent.getContext()));
    }

    /**
     * The cast to ImageView holds because onCreateViewHolder makes each cell a plain ImageView.
     */
    @Override
    public void onBindViewHolder(@NonNull NoteImageViewHolder holder, int position) {
        ((ImageView) holder.itemView).setImageURI(images.get(position));
    }

    @Override
    public int getItemCount() {
        // There is one cell per uri, so an empty list shows nothing.
        return images.size();
    }

    public static class NoteImageViewHolder extends RecyclerView.ViewHolder {
        /** The adapter the cell belongs to. */
        @NonNull
        public final ImageFormNotesAdapter adapter;

        public NoteImageViewHolder(@NonNull ImageFormNotesAdapter adapter, @NonNull ImageView view) {
            super(view);
            this.adapter = adapter;
            view.setOnClickListener(new TertiaryClickHandler(this));
        }
    }
}
