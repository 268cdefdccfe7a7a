package cardactions;

import android.view.MotionEvent;
import android.view.View;

import com.galvoria.client.ui.Views.mandatoryActionCards.SignatureCard;

import evlaria.models.configuration.TaskAction;

/**
 * Blocks drawing when the take-signature action is not permitted, and schedules the scroll to this
 * card after a lift.
 */
public final class SignatureTouchListener implements View.OnTouchListener {
    public final SignatureCard card;

    public SignatureTouchListener(SignatureCard signatureCard) {
        this.card = signatureCard;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int status = card.actionCardsHost.getTaskActionPermissionStatus(card.taskActionItem);
        int action = event.getAction();
        // A non-zero status means drawing is not allowed; returning true consumes the event so
        // nothing is drawn.
        if (status != 0) {
            // The error shows once per gesture: the flag is set on the first touch and cleared on
            // ACTION_UP or ACTION_CANCEL.
            if (!card.permissionErrorShown) {
                card.permissionErrorShown = true;
                card.displayErrorMessage(TaskAction.TAKE_SIGNATURE, status);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                card.permissionErrorShown = false;
            } 
            return true;
        } 
        boolean lifted = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL;
        // Scroll after the finger is lifted, cancel a pending scroll while drawing
        if (lifted) {
            card.scrollHandler.sendEmptyMessageDelayed(1, SignatureCard.SCROLL_TO_TOP_AFTER_SIGNATURE_UP_EVENT_DELAY_MILLIS);
        } else {
            card.scrollHandler.removeMessages(1);
        } 
        // Returning false lets the signature view still handle the touch.
        return false;
    }

}
