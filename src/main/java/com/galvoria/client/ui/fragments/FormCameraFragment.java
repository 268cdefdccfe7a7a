/*
 * Hosts a camera preview and its control view. The shutter listener starts a snapshot, and the
 * camera listener turns the result into a bitmap for the control view, or hands it null after a
 * camera error. The preview follows the view lifecycle, and the root view takes focus so its key
 * listener receives key presses.
 */
package com.galvoria.client.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galvoria.client.databinding.FragmentFormCameraBinding;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.PictureResult;

import app.ui.listeners.CameraBackKeyListener;
import app.ui.listeners.SnapshotClickListener;
import evlaria.logging.BringgLog;

/**
 * The camera of a form: the shutter takes a snapshot of the preview, which the camera controls
 * keep as the captured image.
 */
public class FormCameraFragment extends Fragment {
    public static final String TAG = "FormCameraFragment";

    @Nullable
    private FragmentFormCameraBinding binding;

    public final CameraListener cameraListener = new CameraListener() {
        @Override
        public void onPictureTaken(@NonNull PictureResult result) {
            // The binding is cleared in onDestroyView, so a result that arrives after the view is
            // gone is dropped.
            if (binding != null) {
                result.toBitmap(binding.cameraControlView::onPictureTaken);
            }
        }

        @Override
        public void onCameraError(@NonNull CameraException exception) {
            BringgLog.error(TAG, "camera error, reason=" + exception.getReason());
            if (binding != null) {
                // A failure is passed on as a null picture, so the control view gets an answer for
                // errors as well as for pictures.
                binding.cameraControlView.onPictureTaken(null);
            }
        }
    };

    @Nullable
    public FragmentFormCameraBinding getBinding() {
        return binding;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentFormCameraBinding.inflate(inflater, container, false);
        // Tied to the view's lifecycle owner, so the camera follows the view's lifecycle rather
        // than the fragment's.
        binding.cameraView.setLifecycleOwner(getViewLifecycleOwner());
        binding.cameraView.addCameraListener(cameraListener);
        binding.cameraControlView.shutterButton.setOnClickListener(new SnapshotClickListener(this));
        View view = binding.getRoot();
        // Focusable in touch mode and focused, so the key listener set on this view gets key
        // events.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new CameraBackKeyListener(this));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    public void takePictureSnapshot() {
        // The control view is told first; the snapshot's result comes back later through
        // cameraListener.
        binding.cameraControlView.onTakingPicture();
        binding.cameraView.takePictureSnapshot();
    }
}
