package camera;

import com.galvoria.client.ui.Views.CameraControlView;

/**
 * Tells the camera controls, on the main thread, which index the saved picture got.
 */
public final class ImageSavedRunnable implements Runnable {
    public final CameraControlView cameraControlView;
    public final int imageIndex;

    public ImageSavedRunnable(CameraControlView cameraControlView, int imageIndex) {
        this.cameraControlView = cameraControlView;
        this.imageIndex = imageIndex;
    }

    @Override
    public void run() {
        cameraControlView.onImageSaved(imageIndex);
    }
}
