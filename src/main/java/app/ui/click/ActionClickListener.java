/*
 * Routes clicks from several unrelated screens through one View.OnClickListener class. Each
 * constructor stores its target as an Object together with a type code from 0 to 6. onClick
 * switches on that code, casts the target back to the matching class and runs that screen's
 * action. Only the constructors set the code, so each cast matches the object that was passed in.
 */
package app.ui.click;

import android.view.View;

import com.galvoria.client.logging.ActionMonitor;
import com.galvoria.client.ui.Views.FiveStarsSelectView;
import com.galvoria.client.ui.Views.mandatoryActionCards.TakePictureCard;
import com.galvoria.client.ui.actions.TakeNoteActivity;
import com.galvoria.client.ui.activities.CollectCashActivity;
import com.galvoria.client.ui.adapters.tasklist.RunsAdapter;
import com.galvoria.client.ui.fragments.FullScreenDialog;
import com.galvoria.client.ui.fragments.WaypointPagerFragment;
import com.galvoria.client.util.PhoneUtil;

import java.util.Objects;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * Typed as Object so one field can hold any of the seven targets; type tells onClick which
     * cast applies.
     */
    public final Object target;
    public final int type;

    public ActionClickListener(TakePictureCard takePictureCard) {
        this.type = 1;
        this.target = takePictureCard;
    }

    public ActionClickListener(CollectCashActivity collectCashActivity) {
        this.type = 3;
        this.target = collectCashActivity;
    }

    public ActionClickListener(FiveStarsSelectView fiveStarsSelectView) {
        this.type = 0;
        this.target = fiveStarsSelectView;
    }

    public ActionClickListener(TakeNoteActivity takeNoteActivity) {
        this.type = 2;
        this.target = takeNoteActivity;
    }

    public ActionClickListener(WaypointPagerFragment waypointPagerFragment) {
        this.type = 6;
        this.target = waypointPagerFragment;
    }

    public ActionClickListener(FullScreenDialog fullScreenDialog) {
        this.type = 5;
        this.target = fullScreenDialog;
    }

    public ActionClickListener(RunsAdapter runsAdapter) {
        this.type = 4;
        this.target = runsAdapter;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                FiveStarsSelectView.onStarClicked((FiveStarsSelectView) this.target, view);
                return;
            case 1:
                TakePictureCard takePictureCard = (TakePictureCard) this.target;
                Objects.requireNonNull(takePictureCard);
                // Logs before clearPhoto, so the null check reports whether a photo existed when
                // the click happened.
                ActionMonitor.getInstance().onAction(ActionMonitor.UserAction.take_picture_canceled, "TakePictureCard, photoUri is null = " + (takePictureCard.photoUri == null));
                // Clears first and refreshes second, so the card redraws from the cleared state.
                takePictureCard.clearPhoto();
                takePictureCard.refreshState();
                return;
            case 2:
                TakeNoteActivity takeNoteActivity = (TakeNoteActivity) this.target;
                takeNoteActivity.onPositiveButtonClicked();
                return;
            case 3:
                CollectCashActivity collectCashActivity = (CollectCashActivity) this.target;
                collectCashActivity.collectCash();
                return;
            case 4:
                RunsAdapter runsAdapter = (RunsAdapter) this.target;
                // Passes the clicked view itself on to the adapter's item listener, not the
                // adapter.
                runsAdapter.itemClickListener.onItemViewClicked(view);
                return;
            case 5:
                FullScreenDialog fullScreenDialog = (FullScreenDialog) this.target;
                // Passes the dialog's callback field to the office call helper, not the dialog
                // itself.
                PhoneUtil.callToOffice(fullScreenDialog.callback);
                return;
            // Reached only by type 6, the WaypointPagerFragment constructor.
            default:
                WaypointPagerFragment waypointPagerFragment = (WaypointPagerFragment) this.target;
                // On the first click the map fragment is built with the current map type, so
                // updateMap below always has a fragment to call.
                if (waypointPagerFragment.mapFragment == null) {
                    waypointPagerFragment.createMapFragment(waypointPagerFragment.currentMapType);
                }
                waypointPagerFragment.mapFragment.updateMap();
                return;
        }
    }
}
