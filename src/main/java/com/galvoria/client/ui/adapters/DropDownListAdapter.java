/*
 * Shows any list of items as plain TextView rows, one per item, for a drop-down list. Binding puts
 * each item both in the row's text and in its view tag. Every row's click goes to a
 * SecondaryClickHandler given the row's holder, and the holder leads to the adapter and its
 * optional itemSelectedListener.
 */
package com.galvoria.client.ui.adapters;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.click.SecondaryClickHandler;

import java.util.List;

/** The rows of a drop-down list; a click hands the row's item to the listener. */
public class DropDownListAdapter extends RecyclerView.Adapter<DropDownListAdapter.ViewHolder> {
    public interface OnItemSelectedListener {
        void onItemSelected(Object item);
    }

    @NonNull
    public final List<?> items;
    /**
     * Null until a caller assigns it after construction, because the constructor takes no
     * listener.
     */
    @Nullable
    public OnItemSelectedListener itemSelectedListener;

    public DropDownListAdapter(@NonNull List<?> items) {
        this.items = items;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        public final DropDownListAdapter adapter;

        public ViewHolder(@NonNull DropDownListAdapter adapter, @NonNull TextView view) {
            super(view);
            this.adapter = adapter;
            view.setOnClickListener(new SecondaryClickHandler(this));
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(this, new TextView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Storing the item as the tag lets a click handler read the bound item from the clicked
        // view; a null item shows as the text "null".
        holder.itemView.setTag(items.get(position));
        ((TextView) holder.itemView).setText(String.valueOf(items.get(position)));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
