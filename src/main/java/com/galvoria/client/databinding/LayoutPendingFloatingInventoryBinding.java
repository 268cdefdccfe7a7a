/*
 * Binds layout_pending_floating_inventory to its root frame and card. There is no inflate here:
 * callers pass an already inflated root to bind. bind looks up the card by id and throws
 * NullPointerException naming the id when it is absent.
 */
package com.galvoria.client.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvoria.client.R;

/** Holds the views of layout_pending_floating_inventory: the root and its card. */
public final class LayoutPendingFloatingInventoryBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final CardView pendingFloatingInventoryCard;

  public LayoutPendingFloatingInventoryBinding(@NonNull FrameLayout rootView,
      @NonNull CardView pendingFloatingInventoryCard) {
    this.rootView = rootView;
    this.pendingFloatingInventoryCard = pendingFloatingInventoryCard;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPendingFloatingInventoryBinding bind(@NonNull View rootView) {
    int id = R.id.pending_floating_inventory_card;
    CardView pendingFloatingInventoryCard = ViewBindings.findChildViewById(rootView, id);
    if (pendingFloatingInventoryCard == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root must be a FrameLayout; any other root type throws ClassCastException here, after
    // the card was found.
    return new LayoutPendingFloatingInventoryBinding((FrameLayout) rootView, pendingFloatingInventoryCard);
  }
}
