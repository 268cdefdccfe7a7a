/*
 * Sets the empty view from the recycler's current adapter: visible when there is no adapter or it
 * holds zero items, gone otherwise. The count is read once per call, so the call has to be
 * repeated after the items change. A null empty view does nothing.
 */
package com.galvoria.client.util.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/** Shows a list's empty view while its adapter has no items. */
public final class EmptyRecyclerUtil {
    private EmptyRecyclerUtil() {
    }

    public static void onItemsChanged(@NonNull RecyclerView recyclerView, @Nullable View emptyView) {
        if (emptyView == null) {
            return;
        }
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        emptyView.setVisibility(adapter == null || adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
