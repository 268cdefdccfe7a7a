/*
 * Binds one row of the returnable inventory list: a root frame with a quantity field, id, title,
 * subtitle, nested item count, quantity value, main layout and quantity chooser. inflate builds
 * the row, and the private constructor resolves each child through
 * FragmentReturnItemsSelectionBinding.find. A missing or mistyped view therefore fails at
 * construction, so a built binding holds all eight views.
 */
package com.galvoria.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galvoria.client.R;
import com.galvoria.client.util.ui.custom_views.SelectionGroupView;

/** Holds the views of list_item_returnable_inventory_item: the root plus 8 views looked up by id. */
public final class ListItemReturnableInventoryItemBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;
  @NonNull
  public final EditText etQuantity;
  @NonNull
  public final TextView inventoryId;
  @NonNull
  public final TextView inventoryItemSubtitle;
  @NonNull
  public final TextView inventoryItemTitle;
  @NonNull
  public final LinearLayout inventoryMainLayout;
  @NonNull
  public final TextView inventoryNestedItemsAmount;
  @NonNull
  public final TextView inventoryQuantityValue;
  @NonNull
  public final SelectionGroupView quantityChooser;

  private ListItemReturnableInventoryItemBinding(@NonNull View root) {
    // Casting first means a root of the wrong type fails before any lookup.
    rootView = (FrameLayout) root;
    // Lookups run in field order, and the first id not found stops construction with
    // NullPointerException naming it. A view of another type, for example a TextView found for
    // et_quantity, throws ClassCastException at its assignment.
    etQuantity = FragmentReturnItemsSelectionBinding.find(root, R.id.et_quantity);
    inventoryId = FragmentReturnItemsSelectionBinding.find(root, R.id.inventory_id);
    inventoryItemSubtitle = FragmentReturnItemsSelectionBinding.find(root, R.id.inventory_item_subtitle);
    inventoryItemTitle = FragmentReturnItemsSelectionBinding.find(root, R.id.inventory_item_title);
    inventoryMainLayout = FragmentReturnItemsSelectionBinding.find(root, R.id.inventory_main_layout);
    inventoryNestedItemsAmount = FragmentReturnItemsSelectionBinding.find(root, R.id.inventory_nested_items_amount);
    inventoryQuantityValue = FragmentReturnItemsSelectionBinding.find(root, R.id.inventory_quantity_value);
    quantityChooser = FragmentReturnItemsSelectionBinding.find(root, R.id.quantity_chooser);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemReturnableInventoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens only after inflation, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.list_item_returnable_inventory_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new ListItemReturnableInventoryItemBinding(root);
  }
}
