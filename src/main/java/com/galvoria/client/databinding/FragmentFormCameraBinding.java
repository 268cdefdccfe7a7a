/*
 * Binds the fragment_form_camera layout to its root frame, a CameraView and the camera controls.
 * inflate builds the view tree and hands it to bind, which looks up both children by id and fails
 * on the first one absent. The result keeps direct references, so callers avoid repeated lookups.
 */
package com.galvoria.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvoria.client.R;
import com.galvoria.client.ui.Views.CameraControlView;
import com.otaliastudios.cameraview.CameraView;

/** Holds the views of fragment_form_camera. */
public final class FragmentFormCameraBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final CameraView cameraView;

  @NonNull
  public final CameraControlView cameraControlView;

  public FragmentFormCameraBinding(@NonNull FrameLayout rootView, @NonNull CameraView cameraView,
      @NonNull CameraControlView cameraControlView) {
    this.rootView = rootView;
    this.cameraView = cameraView;
    this.cameraControlView = cameraControlView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFormCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent to get its layout params but not attached; attaching happens below
    // only when asked, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_form_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFormCameraBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id in id before searching, so on a break id names the view that was
    // missing, with camera_view checked first.
    missingId: {
      id = R.id.camera_view;
      CameraView cameraView = ViewBindings.findChildViewById(rootView, id);
      if (cameraView == null) {
        break missingId;
      }

      id = R.id.camera_control_view;
      CameraControlView cameraControlView = ViewBindings.findChildViewById(rootView, id);
      if (cameraControlView == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException here, after both children were
      // found.
      return new FragmentFormCameraBinding((FrameLayout) rootView, cameraView, cameraControlView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
