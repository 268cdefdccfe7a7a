// Stand-in for zxing-android-embedded's AutoFocusManager: keeps the camera focusing, one focus every two
// seconds. b: a focus is in progress; a(): asks for the next focus later; AutoFocusManager.b: the camera's
// focus callback, which holds its manager. The served AutoFocusManager is left out of the build
// (build/android.sh).
package com.journeyapps.barcodescanner.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

public final class AutoFocusManager {
    public static final long AUTO_FOCUS_INTERVAL_MS = 2000L;

    public static final class b {
        public final AutoFocusManager this$0;

        public b(AutoFocusManager manager) {
            this.this$0 = manager;
        }
    }

    @Nullable
    private final Camera camera;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable focusTask = this::focus;
    public boolean b;
    public boolean stopped;

    public AutoFocusManager(@Nullable Camera camera) {
        this.camera = camera;
    }

    public synchronized void a() {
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
        if (stopped || b) {
            return;
        }
        b = true;
        if (camera != null) {
            camera.autoFocus((success, focusedCamera) -> {
                b = false;
                a();
            });
        }
    }
}
