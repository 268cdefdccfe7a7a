/*
 * Submits a captured photo when the take-picture card's done action runs, after checking that a
 * Uri exists, that it decodes to a bitmap and that it has a non-empty path. Any failed check logs
 * an error and calls onPictureFailed; passing all of them closes the card and hands bitmap and
 * path to the picture listener, or shows an error if no action item is set. ClickActionListener
 * queues it through the card's shift-aware host.
 */
package cardactions;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.galvoria.client.logging.ActionMonitor;
import com.galvoria.client.ui.Views.mandatoryActionCards.TakePictureCard;
import com.galvoria.client.ui.interfaces.OnShiftExecutable;
import com.galvoria.client.util.ImageUtil;

import evlaria.models.configuration.TaskAction;

import java.util.Objects;

public final class TakePictureDoneExecutor implements OnShiftExecutable {
    public final TakePictureCard card;

    public TakePictureDoneExecutor(TakePictureCard takePictureCard) {
        this.card = takePictureCard;
    }

    @Override
    public final void execute() {
        Objects.requireNonNull(card);
        // Logged before any checks, so the approval is recorded, with whether the Uri was null,
        // even when submission then fails.
        ActionMonitor.getInstance().onAction(ActionMonitor.UserAction.take_picture_approved, "TakePictureCard, photoUri is null = " + (card.photoUri == null));
        if (card.photoUri == null) {
            ActionMonitor.getInstance().onError("TakePictureCard", "photoUri is null");
            card.onPictureFailed();
        } else {
            Bitmap imageFromUri = ImageUtil.getImageFromUri(card.photoUri);
            if (imageFromUri == null) {
                ActionMonitor.getInstance().onError("TakePictureCard", "bitmap is null");
                card.onPictureFailed();
            } else {
                String path = card.photoUri.getPath();
                if (TextUtils.isEmpty(path)) {
                    ActionMonitor.getInstance().onError("TakePictureCard", "photoUri path is empty");
                    card.onPictureFailed();
                } else {
                    // The card closes once the image checks pass, before the action item is
                    // checked.
                    card.close();
                    if (card.taskActionItem == null) {
                        ActionMonitor.getInstance().onError("TakePictureCard", "onDoneClicked take picture card has no actionItem, can't submit the image without it");
                        card.displayErrorMessage(TaskAction.TAKE_PICTURE, 3);
                    } else {
                        card.pictureListener.onTakingPictureSuccess(card.taskActionItem, imageFromUri, path, card.shouldBeSharedWithCustomer());
                    }
                }
            }
        }
    }
}
