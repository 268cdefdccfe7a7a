/*
 * Combines eight deferred actions in one Runnable, each chosen by the kind stored with its target
 * at construction. run logs a deferred transaction start or a statement to Room's query callback,
 * forwards a rotation change, or saves a captured image and hands its index to the main thread.
 * The remaining kinds hide a gallery loader, switch the end-shift notice text, announce a shift
 * end, or report end-shift success.
 */
package app.runnables;

import android.view.View;

import camera.ImageSavedRunnable;

import com.journeyapps.barcodescanner.CameraPreview;
import com.galvoria.client.content.res.BringgResources;
import com.galvoria.client.ui.Views.CameraControlView;
import com.galvoria.client.ui.Views.GalleryHorizontalView;
import com.galvoria.client.ui.activities.UiThreadTimerTask;

import evlaria.BringgSDKClient;
import evlaria.OnShiftEndedEventListener;
import evlaria.shift.EndShiftResultCallback;

import java.util.Collections;

public final class ShiftUiRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ShiftUiRunnable(androidx.room.QueryInterceptorDatabase database) {
        this.kind = 0;
        this.target = database;
    }

    public ShiftUiRunnable(androidx.room.QueryInterceptorStatement statement) {
        this.kind = 1;
        this.target = statement;
    }

    public ShiftUiRunnable(CameraPreview.RotationCheck callback) {
        this.kind = 2;
        this.target = callback;
    }

    public ShiftUiRunnable(CameraControlView cameraControlView) {
        this.kind = 3;
        this.target = cameraControlView;
    }

    public ShiftUiRunnable(GalleryHorizontalView galleryView) {
        this.kind = 4;
        this.target = galleryView;
    }

    public ShiftUiRunnable(UiThreadTimerTask task) {
        this.kind = 5;
        this.target = task;
    }

    public ShiftUiRunnable(BringgSDKClient client) {
        this.kind = 6;
        this.target = client;
    }

    public ShiftUiRunnable(EndShiftResultCallback callback) {
        this.kind = 7;
        this.target = callback;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ((androidx.room.QueryInterceptorDatabase) target).queryCallback.onQuery("BEGIN DEFERRED TRANSACTION", Collections.emptyList());
                return;
            case 1:
                androidx.room.QueryInterceptorStatement query = (androidx.room.QueryInterceptorStatement) target;
                // Replays the statement's stored SQL and bind arguments to its query callback.
                query.queryCallback.onQuery(query.sql, query.bindArgs);
                return;
            case 2:
                ((CameraPreview.RotationCheck) target).preview.rotationChanged();
                return;
            case 3:
                CameraControlView cameraControlView = (CameraControlView) target;
                // saveImage runs on whichever thread calls run. Only the follow-up
                // ImageSavedRunnable, carrying the returned index, is posted to the main-thread
                // executor.
                int imageIndex = cameraControlView.saveImage(cameraControlView.capturedImage);
                cameraControlView.executors.mainThread().execute(
                        new ImageSavedRunnable(cameraControlView, imageIndex));
                return;
            case 4:
                ((GalleryHorizontalView) target).loadingView.setVisibility(View.GONE);
                return;
            case 5:
                UiThreadTimerTask task = (UiThreadTimerTask) target;
                int index;
                // Without a running countdown the waiting message is shown; otherwise the two messages alternate.
                if (task.activity.endShiftCountDownTimer == null) {
                    index = 0;
                } else {
                    // 1 minus the current index toggles between the two messages: a current index
                    // of 0 gives 1, and a current index of 1 gives 0.
                    index = 1 - task.activity.currentTextIndex;
                }

                // Storing the index back is what lets the next run flip from it.
                task.activity.currentTextIndex = index;

                if (index == 0) {
                    task.activity.endShiftNotificationTextSwitcher.setText(BringgResources.INSTANCE.getString(com.galvoria.client.R.string.end_shift_waiting_message));
                } else {
                    // The retry message fills time_in_seconds_until_next_retry with
                    // endShiftTimeLeft as read during this run.
                    task.activity.endShiftNotificationTextSwitcher.setText(BringgResources.INSTANCE.getStringFormat(com.galvoria.client.R.string.end_shift_retry_message).with("time_in_seconds_until_next_retry", task.activity.endShiftTimeLeft).format());
                }
                return;
            case 6:
                OnShiftEndedEventListener listener = ((BringgSDKClient) target).shiftEndedEventListener;
                // With no listener registered, the shift end is simply not announced.
                if (listener != null) {
                    listener.onShiftEnded();
                }
                return;
            default:
                ((EndShiftResultCallback) target).onSuccess();
        }
    }
}
