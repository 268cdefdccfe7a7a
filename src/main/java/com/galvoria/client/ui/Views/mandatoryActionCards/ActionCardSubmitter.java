/*
 * Turns a finished picture or signature from a waypoint's card into an image submission for that
 * card's action. Both listener callbacks go through submit. submit builds an ActionData for the
 * fixed task and waypoint and hands it, with the bitmap, to the SDK client's action submitter.
 * Only a failed result is acted on, by logging it and showing a toast.
 */
package com.galvoria.client.ui.Views.mandatoryActionCards;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvoria.client.R;
import com.galvoria.client.controllers.BringgApp;
import com.galvoria.client.util.ui.toasts.ToastUtil;

import evlaria.BringgSDKClient;
import evlaria.actions.ActionData;
import evlaria.logging.BringgLog;
import evlaria.models.configuration.TaskActionItem;

/** Submits the picture or signature taken on a waypoint's card as that action's image. */
public class ActionCardSubmitter implements TakePictureCard.PictureListener, SignatureCard.SignatureListener {
    private static final String TAG = "ActionCardSubmitter";
    @NonNull
    private final Context context;
    public final long taskId;
    public final long wayPointId;

    public ActionCardSubmitter(@NonNull Context context, long taskId, long wayPointId) {
        this.context = context;
        this.taskId = taskId;
        this.wayPointId = wayPointId;
    }

    @Override
    public void onTakingPictureSuccess(@NonNull TaskActionItem taskActionItem, @NonNull Bitmap bitmap,
                                       @NonNull String path, boolean shareWithCustomer) {
        // Pictures carry no note; their path is passed as the image deletion URI.
        submit(taskActionItem, bitmap, null, path, shareWithCustomer);
    }

    @Override
    public void onTakingSignatureSuccess(@NonNull TaskActionItem taskActionItem, @NonNull Bitmap bitmap,
                                         @Nullable String touchPoints, boolean shareWithCustomer) {
        // Signatures pass their touch points as the note and no deletion URI.
        submit(taskActionItem, bitmap, touchPoints, null, shareWithCustomer);
    }

    private void submit(@NonNull TaskActionItem item, @NonNull Bitmap bitmap, @Nullable String note,
                        @Nullable String imageDeletionUri, boolean shareWithCustomer) {
        // The client is fetched from the app on every submit rather than kept, and the current
        // user name goes with each image.
        BringgSDKClient client = BringgApp.getInstance().getSDKClientInstance();
        ActionData actionData = new ActionData(taskId, wayPointId, 0, item, null, null, shareWithCustomer, note);
        client.getActionSubmitter().submitImage(actionData, bitmap, client.getCurrentUserName(),
                imageDeletionUri, null, result -> {
                    // Success is silent; on error the toast uses the context given at
                    // construction.
                    if (result.error != null) {
                        BringgLog.error(TAG, "action " + item.getId() + " not submitted: " + result.error);
                        ToastUtil.showToast(context, R.string.action_not_submitted, Toast.LENGTH_SHORT);
                    }
                });
    }
}
