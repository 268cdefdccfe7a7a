/*
 * Shows a form's chosen pictures, where imageIds holds indexes into the images list rather than
 * uris. Each cell is a horizontal LinearLayout with an ImageView followed by a remove Button. The
 * holder finds both by child index, so that order is relied on. Picture clicks go to a
 * CardClickListener and remove clicks go to a DialogClickListener; each is given the holder, which
 * links back to the adapter and its listener.
 */
package com.galvoria.client.ui.adapters;

import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvoria.client.R;

import java.util.List;

import app.ui.click.CardClickListener;
import app.ui.click.DialogClickListener;

/** A form's chosen pictures, ids into the pictures offered: a click tells the listener, remove takes one out. */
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
        LinearLayout cell = new LinearLayout(parent.getContext());
        cell.addView(new ImageView(parent.getContext()));
        Button remove = new Button(parent.getContext());
        remove.setText(R.string.remove);
        cell.addView(remove);
        return new FormImageViewHolder(this, cell);
    }

    @Override
    public void onBindViewHolder(@NonNull FormImageViewHolder holder, int position) {
        // The row position picks an index from imageIds, which then picks the uri: with imageIds
        // [3, 0], row 0 shows images[3] and row 1 shows images[0].
        holder.imageView.setImageURI(images.get(imageIds.get(position)));
    }

    @Override
    public int getItemCount() {
        // The row count follows imageIds, not images, so pictures that were not chosen get no row.
        return imageIds.size();
    }

    public static class FormImageViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        public final FormImageAdapter formImageAdapter;
        @NonNull
        public final ImageView imageView;

        public FormImageViewHolder(@NonNull FormImageAdapter adapter, @NonNull LinearLayout cell) {
            super(cell);
            formImageAdapter = adapter;
            imageView = (ImageView) cell.getChildAt(0);
            imageView.setOnClickListener(new CardClickListener(this));
            cell.getChildAt(1).setOnClickListener(new DialogClickListener(this));
        }
    }
}
