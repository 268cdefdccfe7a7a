/*
 * Bundles four deferred actions into one Runnable. Each constructor stores its target together
 * with a kind tag, and run switches on that tag to cast the target back to its type. The actions
 * are: log a BEGIN DEFERRED TRANSACTION to a Room query callback, scroll a card view to its task
 * action item, or signal leaving home or a started shift.
 */
package app.runnables;

import com.galvoria.client.ui.Views.mandatoryActionCards.BaseCardView;

import evlaria.location.home.HomeStateChangedListener;
import evlaria.shift.StartShiftCallback;

import java.util.Collections;

public final class HomeCardRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public HomeCardRunnable(androidx.room.QueryInterceptorDatabase database) {
        this.kind = 0;
        this.target = database;
    }

    public HomeCardRunnable(BaseCardView.CardScrollCallback callback) {
        this.kind = 1;
        this.target = callback;
    }

    public HomeCardRunnable(HomeStateChangedListener listener) {
        this.kind = 2;
        this.target = listener;
    }

    public HomeCardRunnable(StartShiftCallback callback) {
        this.kind = 3;
        this.target = callback;
    }

    @Override
    public void run() {
        // The four constructors set kind to 0, 1, 2 or 3 and it is final, so only kind 3 reaches
        // the default branch.
        switch (kind) {
            case 0:
                ((androidx.room.QueryInterceptorDatabase) target).queryCallback.onQuery("BEGIN DEFERRED TRANSACTION", Collections.emptyList());
                return;
            case 1:
                BaseCardView cardView = ((BaseCardView.CardScrollCallback) target).cardView;
                cardView.cardScroller.scrollToCard(cardView.taskActionItem);
                return;
            case 2:
                ((HomeStateChangedListener) target).onLeftHome();
                return;
            default:
                ((StartShiftCallback) target).onShiftStarted();
        }
    }
}
