/*
 * Routes a single-argument callback result to one of three targets by a kind code fixed in the
 * constructor: a picture card receiving a saved photo Uri, a scan activity receiving a group-mode
 * dialog choice, and a task activity receiving a cancel-task result. invoke casts its argument to
 * the type its kind expects and returns Unit.INSTANCE on every path. CameraEventHandler creates
 * the card variant, and ShiftActionExecutor wraps the task-activity variant in an EventObserver.
 */
package cardactions;

import android.net.Uri;

import com.galvoria.client.ui.Views.mandatoryActionCards.TakePictureCard;
import com.galvoria.client.ui.actions.viewmodels.CancelTaskViewModel;
import com.galvoria.client.ui.activities.DrawerScanWithModesActivity;
import com.galvoria.client.ui.activities.TaskActivity;
import com.galvoria.client.ui.dialogs.GroupModeConfirmDialog;

import evlaria.logging.BringgLog;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ResultHandler implements Function1<Object, Object> {
    // 0: take picture card, 1: drawer scan activity, 2: task activity
    public final int kind;
    public final Object target;

    public ResultHandler(TaskActivity taskActivity) {
        this.kind = 2;
        this.target = taskActivity;
    }

    public ResultHandler(TakePictureCard takePictureCard) {
        this.kind = 0;
        this.target = takePictureCard;
    }

    public ResultHandler(DrawerScanWithModesActivity drawerScanWithModesActivity) {
        this.kind = 1;
        this.target = drawerScanWithModesActivity;
    }

    @Override
    public final Object invoke(Object object) {
        switch (this.kind) {
            case 0: {
                TakePictureCard takePictureCard = (TakePictureCard) this.target;
                // The Uri is stored on the card even when null, so a later done tap reaches
                // TakePictureDoneExecutor's null check and is reported as a failed picture.
                takePictureCard.photoUri = (Uri) object;
                if (takePictureCard.photoUri == null) {
                    BringgLog.info("TakePictureCard", "photoUri is null when trying to take picture using camera");
                    return Unit.INSTANCE;
                } else {
                    // On success the camera view gives way to the preview, the picture is marked
                    // ready, and the share-with-customer option is shown.
                    takePictureCard.closeCamera();
                    takePictureCard.showPicturePreview();
                    takePictureCard.setPictureReady(true);
                    takePictureCard.showShareWithCustomerView();
                    return Unit.INSTANCE;
                }
            }
            case 1: {
                DrawerScanWithModesActivity drawerScanWithModesActivity = (DrawerScanWithModesActivity) this.target;
                GroupModeConfirmDialog.DialogAction dialogAction = (GroupModeConfirmDialog.DialogAction) object;
                Objects.requireNonNull(drawerScanWithModesActivity);
                // Positive confirms group mode, negative dismisses, and any other action is
                // ignored.
                switch (dialogAction) {
                    case BUTTON_POSITIVE:
                        drawerScanWithModesActivity.confirmGroupMode();
                        break;
                    case BUTTON_NEGATIVE:
                        drawerScanWithModesActivity.dismiss();
                        break;
                    default:
                        break;
                }
                return Unit.INSTANCE;
            }

            // Every kind other than 0 and 1 is treated as the task activity, so the argument must
            // then be a CancelTaskResult.
            default:
                TaskActivity taskActivity = (TaskActivity) this.target;
                CancelTaskViewModel.CancelTaskResult cancelTaskResult = (CancelTaskViewModel.CancelTaskResult) object;
                taskActivity.onCancelTaskResult(cancelTaskResult);
                return Unit.INSTANCE;
        }
    }
}
