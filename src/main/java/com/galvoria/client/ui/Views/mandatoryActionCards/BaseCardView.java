package com.galvoria.client.ui.Views.mandatoryActionCards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvoria.client.R;
import com.galvoria.client.util.ui.toasts.ToastUtil;

import app.runnables.HomeCardRunnable;
import evlaria.models.configuration.TaskAction;
import evlaria.models.configuration.TaskActionItem;

/**
 * A card of one mandatory action of a waypoint. An expanded card is brought into view by the list
 * that holds the cards.
 */
public abstract class BaseCardView extends FrameLayout {

    public interface CardScroller {
        void scrollToCard(@Nullable TaskActionItem taskActionItem);
    }

    /** The screen holding the cards: whether an action may be done now (0) or why not, and scrolling. */
    public interface ActionCardsHost extends CardScroller {
        int getTaskActionPermissionStatus(@Nullable TaskActionItem taskActionItem);
    }

    /** Brings its card into view once the card has been laid out expanded. */
    public static final class CardScrollCallback {
        public final BaseCardView cardView;

        public CardScrollCallback(@NonNull BaseCardView cardView) {
            this.cardView = cardView;
        }
    }

    @Nullable
    public TaskActionItem taskActionItem;
    @Nullable
    public CardScroller cardScroller;
    public boolean expanded;
    /** The screen hosting the card; it tells whether the card's action may be done now (0) or why not. */
    @Nullable
    public ActionCardsHost actionCardsHost;
    /** The card's content, under its header. */
    public View contentView;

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
        contentView.setVisibility(VISIBLE);
    }

    public void open() {
        showContentView();
    }

    /** Hides the card's content again. */
    public void close() {
        contentView.setVisibility(GONE);
    }

    /** Tells the driver the action cannot be done now; the status says why. */
    public void displayErrorMessage(@NonNull TaskAction taskAction, int status) {
        ToastUtil.showToast(getContext(), getContext().getString(R.string.action_not_permitted, taskAction.name(), status), Toast.LENGTH_SHORT);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        if (expanded && cardScroller != null) {
            post(new HomeCardRunnable(new CardScrollCallback(this)));
        }
    }
}
