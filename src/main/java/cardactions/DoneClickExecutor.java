/*
 * Runs the done action for either a signature card or a waypoint fragment, selected by a kind code
 * fixed in the constructor. For a signature, it stops any pending auto-scroll, captures the drawn
 * bitmap and optional touch points, and either reports a failure or passes the result to the
 * card's signature listener. The waypoint case only opens the inventory update screen. As an
 * OnShiftExecutable, its work starts from execute.
 */
package cardactions;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.galvoria.client.R;
import com.galvoria.client.content.res.BringgResources;
import com.galvoria.client.logging.ActionMonitor;
import com.galvoria.client.ui.Views.mandatoryActionCards.SignatureCard;
import com.galvoria.client.ui.actions.views.SignatureView;
import com.galvoria.client.ui.actions.views.SignatureViewWithTouchPointsDetection;
import com.galvoria.client.ui.fragments.WayPointFragment;
import com.galvoria.client.ui.interfaces.OnShiftExecutable;
import com.galvoria.client.util.ui.toasts.ToastUtil;

import evlaria.models.configuration.TaskAction;

public final class DoneClickExecutor implements OnShiftExecutable {
    // 0: signature card, 1: way point fragment
    public final int kind;
    public final Object target;

    public DoneClickExecutor(WayPointFragment wayPointFragment) {
        this.kind = 1;
        this.target = wayPointFragment;
    }

    public DoneClickExecutor(SignatureCard signatureCard) {
        this.kind = 0;
        this.target = signatureCard;
    }

    @Override
    public final void execute() {
        // Declared before the switch so it stays null on the signature path when the view does not
        // record touch points.
        String touchPoints = null;
        switch (this.kind) {
            case 0: {
                SignatureCard signatureCard = (SignatureCard) this.target;
                Bitmap bitmap = null;
                // Message 1 is the delayed scroll that SignatureTouchListener posts on this
                // handler after a finger lifts; removing it keeps the card from scrolling while
                // the signature is submitted.
                signatureCard.scrollHandler.removeMessages(1);
                SignatureView signatureView = signatureCard.signatureView;
                if (signatureView == null) {
                    // With no view there is nothing to read, so only an error is logged and
                    // nothing is shown to the user.
                    ActionMonitor.getInstance().onError("SignatureCard", "onDoneClicked called when signatureView is null");
                } else {
                    // An empty pad leaves bitmap null, which leads into the failed-to-save branch
                    // below.
                    if (signatureView.hasSignature()) {
                        bitmap = signatureCard.signatureView.getBitmap();
                    }
                    signatureView = signatureCard.signatureView;
                    if (signatureView instanceof SignatureViewWithTouchPointsDetection) {
                        // Touch points are optional; touchPoints stays null for a plain SignatureView.
                        touchPoints = ((SignatureViewWithTouchPointsDetection) signatureView).getFormattedTouchPoints();
                    }
                    // Checks run in order, missing bitmap first and missing action item second, so
                    // an empty pad reports a save failure even when the item is also missing.
                    if (bitmap == null) {
                        ToastUtil.showToast(signatureCard.getContext(), BringgResources.INSTANCE.getString(R.string.failed_to_save_signature), Toast.LENGTH_SHORT);
                        ActionMonitor.getInstance().onError("failed to save signature", "Image could not be saved");
                    } else if (signatureCard.taskActionItem == null) {
                        ActionMonitor.getInstance().onError("SignatureCard", "onDoneClicked take signature card has no actionItem, can't submit the signature without it");
                        signatureCard.displayErrorMessage(TaskAction.TAKE_SIGNATURE, 3);
                    } else {
                        // The pad is cleared only on the success path, so after either error the
                        // drawing stays on screen.
                        signatureCard.signatureView.clear();
                        signatureCard.signatureListener.onTakingSignatureSuccess(signatureCard.taskActionItem, bitmap, touchPoints, signatureCard.shouldBeSharedWithCustomer());
                    }
                }
                break;
            } 
            case 1: {
                ((WayPointFragment) this.target).startUpdateInventoryActivity(null);
                break;
            }
        }
    }
}
