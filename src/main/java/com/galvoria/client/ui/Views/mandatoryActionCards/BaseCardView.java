package com.galvoria.client.ui.Views.mandatoryActionCards;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.runnables.HomeCardRunnable;
import evlaria.models.configuration.TaskActionItem;

/**
 * A card of one mandatory action of a waypoint. An expanded card is brought into view by the list
 * that holds the cards.
 */
public abstract class BaseCardView extends FrameLayout {

    public interface CardScroller {
        void scrollToCard(@Nullable TaskActionItem taskActionItem);
    }

    /** Brings its card into view once the card has been laid out expanded. */
    public static final class CardScrollCallback {
        public final BaseCardView cardView;

        public CardScrollCallback(@NonNull BaseCardView cardView) {
            this.cardView = cardView;
        }
    }

    public static final int DEFAULT_VALUE = 0;

    @Nullable
    public TaskActionItem taskActionItem;
    @Nullable
    public CardScroller cardScroller;
    public boolean expanded;

    public BaseCardView(@NonNull Context context) {
        super(context);
    }

    public BaseCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Nullable
    public TaskActionItem getTaskActionItem() {
        return taskActionItem;
    }

    /** Shows the card's content, hidden while the card is collapsed. */
    public void showContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(VISIBLE);
        }
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        if (expanded && cardScroller != null) {
            post(new HomeCardRunnable(new CardScrollCallback(this)));
        }
    }
}
