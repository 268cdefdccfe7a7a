/*
 * Builds a collapsible card for a signature action: a header, then content with a 400-pixel-high
 * signature pad, a share-with-customer checkbox and a done button. The content is stored as
 * contentView, so the base class's open and close show and hide it. The single host passed in
 * serves both permission checks and scrolling. The header, pad and done button hand their events
 * to helpers constructed with this card.
 */
package com.galvoria.client.ui.Views.mandatoryActionCards;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvoria.client.R;
import com.galvoria.client.ui.actions.views.SignatureView;
import com.galvoria.client.ui.actions.views.SignatureViewWithTouchPointsDetection;
import com.galvoria.client.ui.activities.CustomBarActivity;

import app.ui.click.CardClickListener;
import app.ui.click.TertiaryClickHandler;
import cardactions.SignatureCardHandler;
import cardactions.SignatureTouchListener;
import evlaria.models.configuration.TaskActionItem;

/** The card of a take-signature action: the customer signs on its pad. */
public class SignatureCard extends BaseCardView {
    /**
     * In milliseconds, so 1500 is one and a half seconds.
     */
    public static final int SCROLL_TO_TOP_AFTER_SIGNATURE_UP_EVENT_DELAY_MILLIS = 1500;

    /** Receives a drawn signature to submit for the card's action. */
    public interface SignatureListener {
        void onTakingSignatureSuccess(@NonNull TaskActionItem taskActionItem, @NonNull Bitmap bitmap,
                                      @Nullable String touchPoints, boolean shareWithCustomer);
    }

    /**
     * Created with the card itself, once per card.
     */
    public final SignatureCardHandler scrollHandler = new SignatureCardHandler(this);
    @Nullable
    public SignatureView signatureView;
    public final CheckBox shareWithCustomerView;
    @Nullable
    public SignatureListener signatureListener;
    public boolean permissionErrorShown;
    /** Done sends the signature once the driver is on shift. */
    @Nullable
    public CustomBarActivity shiftHelper;

    public SignatureCard(@NonNull Context context, @NonNull ActionCardsHost actionCardsHost) {
        super(context);
        this.actionCardsHost = actionCardsHost;
        // ActionCardsHost extends CardScroller, so the same host also receives scroll requests,
        // which setExpanded needs to be non-null before it scrolls.
        this.cardScroller = actionCardsHost;
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        TextView header = new TextView(context);
        header.setText(R.string.signature);
        header.setOnClickListener(new TertiaryClickHandler(this));
        card.addView(header);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // Built as the touch-point-detecting subtype, though the field is typed SignatureView.
        signatureView = new SignatureViewWithTouchPointsDetection(context);
        signatureView.setOnTouchListener(new SignatureTouchListener(this));
        shareWithCustomerView = new CheckBox(context);
        shareWithCustomerView.setText(R.string.share_with_customer);
        // Match-parent width and 400 in pixels, not dp, so the pad's physical height varies with
        // screen density.
        content.addView(signatureView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 400));
        content.addView(shareWithCustomerView);
        Button done = new Button(context);
        done.setText(R.string.done);
        done.setOnClickListener(new CardClickListener(this));
        content.addView(done);
        // Assigning contentView here lets the base class's open and close toggle this content;
        // without it they would throw NullPointerException.
        card.addView(contentView = content);
        addView(card);
    }

    public boolean isViewAttachedToWindow() {
        return isAttachedToWindow();
    }

    public boolean shouldBeSharedWithCustomer() {
        // The checkbox starts unchecked, so sharing is off until the driver ticks it.
        return shareWithCustomerView.isChecked();
    }
}
