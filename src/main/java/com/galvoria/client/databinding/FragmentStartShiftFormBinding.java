/*
 * Gives typed access to the views of the start-shift form layout: the inflate methods build the
 * view tree from its layout resource, bind looks up each required child by id, and the constructor
 * keeps the root and the five children in final fields. A caller either inflates once or binds a
 * root that is already inflated, then reads the fields, and getRoot returns the ConstraintLayout
 * that the whole tree hangs from.
 */
package com.galvoria.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galvoria.client.R;
import com.galvoria.client.ui.Views.BringgButton;

public final class FragmentStartShiftFormBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final BringgButton buttonStartShift;

  @NonNull
  public final TextInputEditText etVehicle;

  @NonNull
  public final TextInputLayout etVehicleWrapper;

  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  /**
   * Stores the views exactly as bind found them; nothing here checks them, so the non-null
   * contract rests on whoever calls it.
   */
  public FragmentStartShiftFormBinding(@NonNull ConstraintLayout rootView,
      @NonNull BringgButton buttonStartShift, @NonNull TextInputEditText etVehicle,
      @NonNull TextInputLayout etVehicleWrapper, @NonNull Guideline guidelineEnd,
      @NonNull Guideline guidelineStart) {
    this.rootView = rootView;
    this.buttonStartShift = buttonStartShift;
    this.etVehicle = etVehicle;
    this.etVehicleWrapper = etVehicleWrapper;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStartShiftFormBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container until some
    // code adds it to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStartShiftFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so the parent only shapes the layout parameters;
    // attaching happens by hand below, and a true attachToParent with a null parent makes addView
    // throw a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_start_shift_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStartShiftFormBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.button_start_shift;
      BringgButton buttonStartShift = ViewBindings.findChildViewById(rootView, id);
      if (buttonStartShift == null) {
        break missingId;
      }

      id = R.id.et_vehicle;
      TextInputEditText etVehicle = ViewBindings.findChildViewById(rootView, id);
      if (etVehicle == null) {
        break missingId;
      }

      id = R.id.et_vehicle_wrapper;
      TextInputLayout etVehicleWrapper = ViewBindings.findChildViewById(rootView, id);
      if (etVehicleWrapper == null) {
        break missingId;
      }

      id = R.id.guideline_end;
      Guideline guidelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidelineEnd == null) {
        break missingId;
      }

      id = R.id.guideline_start;
      Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineStart == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a ConstraintLayout; any other root type
      // fails here with a ClassCastException.
      return new FragmentStartShiftFormBinding((ConstraintLayout) rootView, buttonStartShift,
          etVehicle, etVehicleWrapper, guidelineEnd, guidelineStart);
    }
    // Reached only through a break, so id still holds the first view that was not found, e.g.
    // et_vehicle when the button exists but the text field does not; getResourceName turns that
    // number into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
