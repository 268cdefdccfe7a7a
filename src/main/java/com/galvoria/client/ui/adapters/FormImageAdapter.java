package com.galvoria.client.ui.adapters;

import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.ui.click.CardClickListener;

/** The pictures chosen for a form; each is an id into the pictures offered, and a click tells the listener which. */
public class FormImageAdapter extends RecyclerView.Adapter<FormImageAdapter.FormImageViewHolder> {

    public interface Listener {
        void onImageClicked(int imageId);
    }

    @NonNull
    public final List<Uri> images;
    @NonNull
    public final List<Integer> imageIds;
    @NonNull
    public final Listener listener;

    public FormImageAdapter(@NonNull List<Uri> images, @NonNull List<Integer> imageIds, @NonNull Listener listener) {
        this.images = images;
        this.imageIds = imageIds;
        this.listener = listener;
    }

    @NonNull
    @Override
    public FormImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FormImageViewHolder(this, new ImageView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull FormImageViewHolder holder, int position) {
        holder.imageView.setImageURI(images.get(imageIds.get(position)));
    }

    @Override
    public int getItemCount() {
        return imageIds.size();
    }

    public static class FormImageViewHolder extends RecyclerView.ViewHolder {
        public static final int ITEM_TYPE = 0;

        @NonNull
        public final FormImageAdapter formImageAdapter;
        @NonNull
        public final ImageView imageView;

        public FormImageViewHolder(@NonNull FormImageAdapter adapter, @NonNull ImageView view) {
            super(view);
            formImageAdapter = adapter;
            imageView = view;
            view.setOnClickListener(new CardClickListener(this));
        }
    }
}
