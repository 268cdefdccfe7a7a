/*
 * Hosts a CameraView whose lifecycle follows this fragment's view, and forwards its results. A
 * taken picture is wrapped with the result bytes as CameraEvent.PictureTaken, and a camera failure
 * as CameraEvent.Error. Both go through onCameraEvent to cameraEventListener, which the owner
 * sets; with no listener set, events are dropped. The shutter button's click goes to a listener
 * class built with this fragment.
 */
package com.galvoria.client.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galvoria.client.R;
import com.galvoria.client.ui.camera.CameraEvent;
import com.galvoria.client.ui.camera.Picture;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;

import app.ui.listeners.CardSnapshotClickListener;
import kotlin.jvm.functions.Function1;

/**
 * The camera inside a take-picture card: each shot or camera failure goes to the card as a
 * CameraEvent.
 */
public class TakePictureCardCameraFragment extends Fragment {
    public static final String TAG = "TakePictureCardCameraFragment";

    /**
     * Receives each CameraEvent as an Object; whatever it returns is ignored.
     */
    @Nullable
    public Function1<Object, Object> cameraEventListener;
    @Nullable
    public CameraView cameraView;

    /**
     * A field, so the same listener instance is added to the camera in each onCreateView.
     */
    public final CameraListener cameraListener = new CameraListener() {
        @Override
        public void onPictureTaken(@NonNull PictureResult result) {
            onCameraEvent(new CameraEvent.PictureTaken(new Picture(result.getData())));
        }

        @Override
        public void onCameraError(@NonNull CameraException exception) {
            onCameraEvent(new CameraEvent.Error(exception));
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_take_picture_card_camera, container, false);
        cameraView = view.findViewById(R.id.camera_view);
        // Binding the camera to the view lifecycle owner lets CameraView open and close the camera
        // with the view rather than with the fragment.
        cameraView.setLifecycleOwner(getViewLifecycleOwner());
        cameraView.addCameraListener(cameraListener);
        view.findViewById(R.id.shutter_button).setOnClickListener(new CardSnapshotClickListener(this));
        return view;
    }

    public void takePictureSnapshot() {
        // cameraView is set only in onCreateView, so a snapshot can be taken only once the view
        // has been created.
        cameraView.takePictureSnapshot();
    }

    void onCameraEvent(@NonNull CameraEvent event) {
        if (cameraEventListener != null) {
            cameraEventListener.invoke(event);
        }
    }
}
