// Stand-in for zxing-android-embedded's AutoFocusManager: keeps the camera focusing, one focus every two
// seconds. FocusCallback: the camera's focus callback, which holds its manager. The served AutoFocusManager
// is left out of the build (build/android.sh).
package com.journeyapps.barcodescanner.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

public final class AutoFocusManager {
    public static final long AUTO_FOCUS_INTERVAL_MS = 2000L;

    public static final class FocusCallback {
        public final AutoFocusManager manager;

        public FocusCallback(AutoFocusManager manager) {
            this.manager = manager;
        }
    }

    @Nullable
    private final Camera camera;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable focusTask = this::focus;
    public boolean focusing;
    public boolean stopped;

    public AutoFocusManager(@Nullable Camera camera) {
        this.camera = camera;
    }

    public synchronized void autoFocusAgainLater() {
        if (!stopped) {
            handler.removeCallbacks(focusTask);
            handler.postDelayed(focusTask, AUTO_FOCUS_INTERVAL_MS);
        }
    }

    public void stop() {
        stopped = true;
        handler.removeCallbacks(focusTask);
    }

    private void focus() {
        if (stopped || focusing) {
            return;
        }
        focusing = true;
        if (camera != null) {
            camera.autoFocus((success, focusedCamera) -> {
                focusing = false;
                autoFocusAgainLater();
            });
        }
    }
}
