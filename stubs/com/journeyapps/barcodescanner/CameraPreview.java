// Stand-in for zxing-android-embedded's CameraPreview: the camera preview view, which restarts the preview
// when the display turns. CameraPreview.c: its rotation callback, which holds the view; a(): the rotation
// check. The served CameraPreview is left out of the build (build/android.sh).
package com.journeyapps.barcodescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class CameraPreview extends FrameLayout {

    public static final class c {
        public final CameraPreview this$0;

        public c(CameraPreview preview) {
            this.this$0 = preview;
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
    public static void a(CameraPreview preview) {
        if (preview.active && preview.getDisplayRotation() != preview.openedOrientation) {
            preview.pause();
            preview.resume();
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
