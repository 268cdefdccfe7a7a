/*
 * Handles message 1, the code SignatureTouchListener posts on the card's scroll handler after a
 * finger lifts, by scrolling the card host to this card's action item.
 */
package cardactions;

import android.os.Message;

import androidx.annotation.NonNull;

import com.galvoria.client.ui.Views.mandatoryActionCards.SignatureCard;
import com.galvoria.client.util.ui.StaticHandlerWrapper;

import evlaria.models.configuration.TaskActionItem;

public class SignatureCardHandler extends StaticHandlerWrapper<SignatureCard> {
  public SignatureCardHandler(@NonNull SignatureCard signatureCard) {
    super(signatureCard);
  }

  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    SignatureCard signatureCard = getOuterInstance();
    // The card comes from the wrapper and may be null; a missing card or one detached from the
    // window drops the message.
    if (signatureCard == null || !signatureCard.isViewAttachedToWindow()) {
      return;
    }
    switch (msg.what) {
      case 1:
        TaskActionItem taskActionItem = signatureCard.getTaskActionItem();
        signatureCard.actionCardsHost.scrollToCard(taskActionItem);
        break;
    }
  }
}
