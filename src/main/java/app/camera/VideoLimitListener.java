/*
 * Camera listener that puts back a saved video maximum duration on the camera view once a
 * recording ends or fails, then unregisters itself, so each registration acts only once.
 */
package app.camera;

import androidx.annotation.NonNull;

import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.VideoResult;

public class VideoLimitListener extends CameraListener {

  public final CameraView cameraView;
  public final int maxDuration;

  public VideoLimitListener(CameraView cameraView, int maxDuration) {
    this.cameraView = cameraView;
    this.maxDuration = maxDuration;
  }

  @Override
  public void onCameraError(@NonNull CameraException exception) {
    super.onCameraError(exception);

    // Only a failed video ends the recording this listener waits for; other camera errors leave it
    // registered and the duration unchanged.
    if (exception.getReason() == CameraException.REASON_VIDEO_FAILED) {
      cameraView.setVideoMaxDuration(maxDuration);
      cameraView.removeCameraListener(this);
    }
  }

  @Override
  public void onVideoTaken(@NonNull VideoResult result) {
    cameraView.setVideoMaxDuration(maxDuration);
    cameraView.removeCameraListener(this);
  }
}
