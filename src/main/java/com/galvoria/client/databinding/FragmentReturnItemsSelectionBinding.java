/*
 * Binds fragment_return_items_selection, a root frame holding one RecyclerView. inflate passes the
 * new view tree straight to the private constructor, which resolves the list through find. The
 * returnable item row binding also reuses find.
 */
package com.galvoria.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvoria.client.R;

/** Holds the views of fragment_return_items_selection: the root and its list. */
public final class FragmentReturnItemsSelectionBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;
  @NonNull
  public final RecyclerView recyclerView;

  private FragmentReturnItemsSelectionBinding(@NonNull View root) {
    rootView = (FrameLayout) root;
    recyclerView = find(root, R.id.recycler_view);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReturnItemsSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the layout params come from parent; attachToParent true with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_return_items_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new FragmentReturnItemsSelectionBinding(root);
  }

  /** The view with the id below root, or NullPointerException naming the missing id. */
  @NonNull
  static <T extends View> T find(@NonNull View root, int id) {
    // T is taken from the assignment target, so a view of another type shows up as
    // ClassCastException at the caller rather than here.
    T view = ViewBindings.findChildViewById(root, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }
    return view;
  }
}
