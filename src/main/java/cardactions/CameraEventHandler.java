/*
 * Turns a single callback object into one of two handlers, picked by the constructor used: for a
 * picture card it reacts to camera events, and for a shift-aware activity it reacts to the
 * start-shift dialog's choice. The constructor records a kind code and the target, and invoke
 * casts both the target and its argument according to that code, so the argument type must match
 * the kind. A taken picture is written to a file and handed on to ResultHandler, which then
 * receives the resulting Uri.
 */
package cardactions;

import com.galvoria.client.ui.Views.mandatoryActionCards.TakePictureCard;
import com.galvoria.client.ui.activities.ShiftAwareActivity;
import com.galvoria.client.ui.camera.CameraEvent;
import com.galvoria.client.ui.shift.StartShiftDialog;

import evlaria.logging.BringgLog;

import java.io.File;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CameraEventHandler implements Function1<Object,Object> {
    // 0: take picture card, 1: shift aware activity
    public final int kind;
    public final Object target;

    public CameraEventHandler(ShiftAwareActivity shiftAwareActivity) {
        this.kind = 1;
        this.target = shiftAwareActivity;
    }

    public CameraEventHandler(TakePictureCard takePictureCard) {
        this.kind = 0;
        this.target = takePictureCard;
    }

    @Override
    public final Object invoke(Object object) {
        // Kind 0 expects a CameraEvent argument and kind 1 a StartShiftDialog.DialogAction; any
        // other kind falls through and returns null instead of Unit.
        switch (this.kind) {
            case 0: {
                TakePictureCard takePictureCard = (TakePictureCard) this.target;
                CameraEvent event = (CameraEvent) object;
                Objects.requireNonNull(takePictureCard);
                // A null event is ignored, and so is any event type other than PictureTaken and
                // Error.
                if (event != null) {
                    if (event instanceof CameraEvent.PictureTaken) {
                        CameraEvent.PictureTaken pictureTaken = (CameraEvent.PictureTaken) event;
                        // Every capture targets the same name, pic.jpg, in the app-specific
                        // external files directory.
                        pictureTaken.getPicture().toUri(new File(takePictureCard.getContext().getExternalFilesDir(null), "pic.jpg"), new ResultHandler(takePictureCard));
                    } else if (event instanceof CameraEvent.Error) {
                        BringgLog.error("TakePictureCard", "camera error=" + event);
                        takePictureCard.closeCamera();
                        // On a camera error the camera is closed and the gallery path is opened
                        // instead, with a null view.
                        takePictureCard.onAddFromGalleryViewClick(null);
                    }
                }
                return Unit.INSTANCE;
            }
            case 1: {
                ShiftAwareActivity shiftAwareActivity = (ShiftAwareActivity) this.target;
                StartShiftDialog.DialogAction dialogAction = (StartShiftDialog.DialogAction) object;
                Objects.requireNonNull(shiftAwareActivity);
                switch (dialogAction) {
                    // Only the positive button starts a shift; every other action does nothing.
                    case BUTTON_POSITIVE:
                        shiftAwareActivity.startShift();
                        break;
                    default:
                        break;
                }
                return Unit.INSTANCE;
            }
        }
        return null;
    }
}
