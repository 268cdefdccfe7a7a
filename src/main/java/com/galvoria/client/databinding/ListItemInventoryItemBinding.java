/*
 * Gives typed access to every view in one inventory list row: the two inflate methods build the
 * row from its layout resource and hand the root to bind, which finds each of the twenty-two child
 * views by id and passes them, with the root, to the constructor. All fields are final and set
 * once, so a binding stays tied to the one view tree it was made from. If any child is missing,
 * bind stops at the first one in its lookup order and throws with that view's resource name, so a
 * binding either holds every view or is never created.
 */
package com.galvoria.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvoria.client.R;
import com.galvoria.client.ui.Views.FontAwesomeTextView;
import com.galvoria.client.util.ui.custom_views.TranslatableTextView;

public final class ListItemInventoryItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout clQuantityPrice;

  @NonNull
  public final ImageView inventoryActionsIndicator;

  @NonNull
  public final TextView inventoryComment;

  @NonNull
  public final TextView inventoryDimensions;

  /**
   * A ConstraintLayout Group draws nothing itself; setting its visibility applies to the views it
   * references in the layout, so those views can be shown or hidden together through this one
   * field.
   */
  @NonNull
  public final Group inventoryDimensionsGroup;

  @NonNull
  public final FontAwesomeTextView inventoryDimensionsIcon;

  /**
   * An AppCompatEditText, so unlike the TextView fields here it accepts typed input; any listeners
   * for that input are attached by the code that uses this binding.
   */
  @NonNull
  public final AppCompatEditText inventoryEditableQuantity;

  @NonNull
  public final TextView inventoryId;

  @NonNull
  public final LinearLayout inventoryIdLayout;

  @NonNull
  public final AppCompatImageView inventoryImage;

  @NonNull
  public final RelativeLayout inventoryMainContentContainer;

  @NonNull
  public final TextView inventoryNestedItemsAmount;

  @NonNull
  public final TextView inventoryPrice;

  @NonNull
  public final FontAwesomeTextView inventoryPriceIcon;

  @NonNull
  public final TextView inventoryPriceSeparator;

  @NonNull
  public final TextView inventoryQuantityValue;

  @NonNull
  public final TranslatableTextView inventoryReadyToDeliverText;

  @NonNull
  public final TextView inventorySubtitle;

  @NonNull
  public final TextView inventoryTitle;

  @NonNull
  public final TextView inventoryWeight;

  /**
   * Works like inventoryDimensionsGroup: a visibility change on it reaches every view the layout
   * lists for it.
   */
  @NonNull
  public final Group inventoryWeightGroup;

  @NonNull
  public final FontAwesomeTextView inventoryWeightIcon;

  /**
   * Parameter order matches the field order and the order of the lookups in bind; the call at the
   * end of bind passes them by position, and many neighbouring parameters share a type such as
   * TextView, so swapping two of them there would still compile but would wire views to the wrong
   * fields.
   */
  public ListItemInventoryItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout clQuantityPrice, @NonNull ImageView inventoryActionsIndicator,
      @NonNull TextView inventoryComment, @NonNull TextView inventoryDimensions,
      @NonNull Group inventoryDimensionsGroup, @NonNull FontAwesomeTextView inventoryDimensionsIcon,
      @NonNull AppCompatEditText inventoryEditableQuantity, @NonNull TextView inventoryId,
      @NonNull LinearLayout inventoryIdLayout, @NonNull AppCompatImageView inventoryImage,
      @NonNull RelativeLayout inventoryMainContentContainer,
      @NonNull TextView inventoryNestedItemsAmount, @NonNull TextView inventoryPrice,
      @NonNull FontAwesomeTextView inventoryPriceIcon, @NonNull TextView inventoryPriceSeparator,
      @NonNull TextView inventoryQuantityValue,
      @NonNull TranslatableTextView inventoryReadyToDeliverText,
      @NonNull TextView inventorySubtitle, @NonNull TextView inventoryTitle,
      @NonNull TextView inventoryWeight, @NonNull Group inventoryWeightGroup,
      @NonNull FontAwesomeTextView inventoryWeightIcon) {
    this.rootView = rootView;
    this.clQuantityPrice = clQuantityPrice;
    this.inventoryActionsIndicator = inventoryActionsIndicator;
    this.inventoryComment = inventoryComment;
    this.inventoryDimensions = inventoryDimensions;
    this.inventoryDimensionsGroup = inventoryDimensionsGroup;
    this.inventoryDimensionsIcon = inventoryDimensionsIcon;
    this.inventoryEditableQuantity = inventoryEditableQuantity;
    this.inventoryId = inventoryId;
    this.inventoryIdLayout = inventoryIdLayout;
    this.inventoryImage = inventoryImage;
    this.inventoryMainContentContainer = inventoryMainContentContainer;
    this.inventoryNestedItemsAmount = inventoryNestedItemsAmount;
    this.inventoryPrice = inventoryPrice;
    this.inventoryPriceIcon = inventoryPriceIcon;
    this.inventoryPriceSeparator = inventoryPriceSeparator;
    this.inventoryQuantityValue = inventoryQuantityValue;
    this.inventoryReadyToDeliverText = inventoryReadyToDeliverText;
    this.inventorySubtitle = inventorySubtitle;
    this.inventoryTitle = inventoryTitle;
    this.inventoryWeight = inventoryWeight;
    this.inventoryWeightGroup = inventoryWeightGroup;
    this.inventoryWeightIcon = inventoryWeightIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemInventoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the row carries no layout parameters from a
    // container until some code adds it to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemInventoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always left to the code below, so the parent here only supplies layout
    // parameters; passing attachToParent as true with a null parent makes addView throw a
    // NullPointerException.
    View root = inflater.inflate(R.layout.list_item_inventory_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemInventoryItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Lookups run in a fixed order and each one writes id before searching, so a break always
    // leaves id naming the view that failed; when several views are absent, only the first in this
    // order is reported.
    missingId: {
      id = R.id.cl_quantity_price;
      LinearLayout clQuantityPrice = ViewBindings.findChildViewById(rootView, id);
      if (clQuantityPrice == null) {
        break missingId;
      }

      id = R.id.inventory_actions_indicator;
      ImageView inventoryActionsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (inventoryActionsIndicator == null) {
        break missingId;
      }

      id = R.id.inventory_comment;
      TextView inventoryComment = ViewBindings.findChildViewById(rootView, id);
      if (inventoryComment == null) {
        break missingId;
      }

      id = R.id.inventory_dimensions;
      TextView inventoryDimensions = ViewBindings.findChildViewById(rootView, id);
      if (inventoryDimensions == null) {
        break missingId;
      }

      // Groups are looked up like any other view, so a layout that drops one of them fails bind
      // just as a missing text view would.
      id = R.id.inventory_dimensions_group;
      Group inventoryDimensionsGroup = ViewBindings.findChildViewById(rootView, id);
      if (inventoryDimensionsGroup == null) {
        break missingId;
      }

      id = R.id.inventory_dimensions_icon;
      FontAwesomeTextView inventoryDimensionsIcon = ViewBindings.findChildViewById(rootView, id);
      if (inventoryDimensionsIcon == null) {
        break missingId;
      }

      id = R.id.inventory_editable_quantity;
      AppCompatEditText inventoryEditableQuantity = ViewBindings.findChildViewById(rootView, id);
      if (inventoryEditableQuantity == null) {
        break missingId;
      }

      id = R.id.inventory_id;
      TextView inventoryId = ViewBindings.findChildViewById(rootView, id);
      if (inventoryId == null) {
        break missingId;
      }

      id = R.id.inventory_id_layout;
      LinearLayout inventoryIdLayout = ViewBindings.findChildViewById(rootView, id);
      if (inventoryIdLayout == null) {
        break missingId;
      }

      id = R.id.inventory_image;
      AppCompatImageView inventoryImage = ViewBindings.findChildViewById(rootView, id);
      if (inventoryImage == null) {
        break missingId;
      }

      id = R.id.inventory_main_content_container;
      RelativeLayout inventoryMainContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (inventoryMainContentContainer == null) {
        break missingId;
      }

      id = R.id.inventory_nested_items_amount;
      TextView inventoryNestedItemsAmount = ViewBindings.findChildViewById(rootView, id);
      if (inventoryNestedItemsAmount == null) {
        break missingId;
      }

      id = R.id.inventory_price;
      TextView inventoryPrice = ViewBindings.findChildViewById(rootView, id);
      if (inventoryPrice == null) {
        break missingId;
      }

      id = R.id.inventory_price_icon;
      FontAwesomeTextView inventoryPriceIcon = ViewBindings.findChildViewById(rootView, id);
      if (inventoryPriceIcon == null) {
        break missingId;
      }

      id = R.id.inventory_price_separator;
      TextView inventoryPriceSeparator = ViewBindings.findChildViewById(rootView, id);
      if (inventoryPriceSeparator == null) {
        break missingId;
      }

      id = R.id.inventory_quantity_value;
      TextView inventoryQuantityValue = ViewBindings.findChildViewById(rootView, id);
      if (inventoryQuantityValue == null) {
        break missingId;
      }

      id = R.id.inventory_ready_to_deliver_text;
      // The lookup returns whatever type the caller's variable asks for, so if the view with this
      // id is a different class in the layout, the failure shows up as a ClassCastException here,
      // not as a missing view.
      TranslatableTextView inventoryReadyToDeliverText = ViewBindings.findChildViewById(rootView, id);
      if (inventoryReadyToDeliverText == null) {
        break missingId;
      }

      id = R.id.inventory_subtitle;
      TextView inventorySubtitle = ViewBindings.findChildViewById(rootView, id);
      if (inventorySubtitle == null) {
        break missingId;
      }

      id = R.id.inventory_title;
      TextView inventoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (inventoryTitle == null) {
        break missingId;
      }

      id = R.id.inventory_weight;
      TextView inventoryWeight = ViewBindings.findChildViewById(rootView, id);
      if (inventoryWeight == null) {
        break missingId;
      }

      id = R.id.inventory_weight_group;
      Group inventoryWeightGroup = ViewBindings.findChildViewById(rootView, id);
      if (inventoryWeightGroup == null) {
        break missingId;
      }

      id = R.id.inventory_weight_icon;
      FontAwesomeTextView inventoryWeightIcon = ViewBindings.findChildViewById(rootView, id);
      if (inventoryWeightIcon == null) {
        break missingId;
      }

      // Reached only when all twenty-two lookups succeeded; the cast assumes the layout's root
      // element is a ConstraintLayout and throws a ClassCastException if it is anything else.
      return new ListItemInventoryItemBinding((ConstraintLayout) rootView, clQuantityPrice,
          inventoryActionsIndicator, inventoryComment, inventoryDimensions,
          inventoryDimensionsGroup, inventoryDimensionsIcon, inventoryEditableQuantity,
          inventoryId, inventoryIdLayout, inventoryImage, inventoryMainContentContainer,
          inventoryNestedItemsAmount, inventoryPrice, inventoryPriceIcon, inventoryPriceSeparator,
          inventoryQuantityValue, inventoryReadyToDeliverText, inventorySubtitle, inventoryTitle,
          inventoryWeight, inventoryWeightGroup, inventoryWeightIcon);
    }
    // Runs only after a break, so id holds the resource of the first view not found, e.g.
    // inventory_price when every earlier lookup succeeded; getResourceName turns that number into
    // its package:type/name form, and the failure surfaces as a NullPointerException carrying that
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
