// Stand-in for zxing-android-embedded's CameraPreview: the camera preview view, which restarts the preview
// when the display turns. RotationCheck: its rotation callback, which holds
// the view. The served CameraPreview is left out of the build (build/android.sh).
package com.journeyapps.barcodescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class CameraPreview extends FrameLayout {

    public static final class RotationCheck {
        public final CameraPreview preview;

        public RotationCheck(CameraPreview preview) {
            this.preview = preview;
        }
    }

    private boolean active;
    private int openedOrientation = -1;

    public CameraPreview(Context context) {
        super(context);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Restarts the preview when the display rotation differs from the one it opened with. */
    public void rotationChanged() {
        if (active && getDisplayRotation() != openedOrientation) {
            pause();
            resume();
        }
    }

    public void resume() {
        active = true;
        openedOrientation = getDisplayRotation();
    }

    public void pause() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    private int getDisplayRotation() {
        return ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
    }
}
