/*
 * Serves clicks for eleven different views, activities, dialogs and view holders through one
 * listener class. Each constructor pairs its target with a type code from 0 to 10, and onClick
 * casts the target back according to that code. Some branches do the work inline, such as hiding
 * camera controls, toggling a map info panel or sorting the task list. Others forward to a handler
 * on the target, or start an activity for result with request code 888 from the intent ImageUtil
 * builds for the card's photo URI.
 */
package app.ui.click;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.galvoria.client.R;
import com.galvoria.client.content.res.BringgResources;
import com.galvoria.client.logging.ActionMonitor;
import com.galvoria.client.ui.Views.CameraControlView;
import com.galvoria.client.ui.Views.FiveStarsSelectView;
import com.galvoria.client.ui.Views.mandatoryActionCards.SignatureCard;
import com.galvoria.client.ui.Views.mandatoryActionCards.TakePictureCard;
import com.galvoria.client.ui.actions.TakeSignatureActivity;
import com.galvoria.client.ui.activities.BaseActivity;
import com.galvoria.client.ui.activities.BaseTasksListActivity;
import com.galvoria.client.ui.activities.DrawerScanWithModesActivity;
import com.galvoria.client.ui.activities.debug.HomeMapActivity;
import com.galvoria.client.ui.adapters.FormImageAdapter;
import com.galvoria.client.ui.fragments.UserInteractionDialog;
import com.galvoria.client.util.ImageUtil;
import com.galvoria.client.util.ui.dialogs.ServerMenuDialog;
import com.galvoria.client.util.ui.toasts.ToastUtil;

import cardactions.DoneClickExecutor;

import evlaria.logging.BringgLog;

import java.util.Objects;

public final class CardClickListener implements View.OnClickListener {

    /**
     * Held as Object so any of the eleven targets fits; type picks the cast.
     */
    public final Object target;
    public final int type;
    public CardClickListener(TakePictureCard takePictureCard) {
        type = 3;
        this.target = takePictureCard;
    }
    public CardClickListener(BaseTasksListActivity baseTasksListActivity) {
        type = 5;
        this.target = baseTasksListActivity;
    }
    public CardClickListener(TakeSignatureActivity takeSignatureActivity) {
        type = 4;
        this.target = takeSignatureActivity;
    }

    public CardClickListener(CameraControlView cameraControlView) {
        type = 0;
        this.target = cameraControlView;
    }

    public CardClickListener(SignatureCard signatureCard) {
        type = 2;
        this.target = signatureCard;
    }

    public CardClickListener(FormImageAdapter.FormImageViewHolder formImageViewHolder) {
        type = 8;
        this.target = formImageViewHolder;
    }

    public CardClickListener(ServerMenuDialog serverMenuDialog) {
        type = 10;
        this.target = serverMenuDialog;
    }

    public CardClickListener(DrawerScanWithModesActivity drawerScanWithModesActivity) {
        type = 6;
        this.target = drawerScanWithModesActivity;
    }

    public CardClickListener(UserInteractionDialog userInteractionDialog) {
        type = 9;
        this.target = userInteractionDialog;
    }

    public CardClickListener(HomeMapActivity homeMapActivity) {
        type = 7;
        this.target = homeMapActivity;
    }

    public CardClickListener(FiveStarsSelectView fiveStarsSelectView) {
        type = 1;
        this.target = fiveStarsSelectView;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                CameraControlView cameraControlView = (CameraControlView) target;
                // Clears the flag before updateControls, so the refresh reads the new inactive
                // state.
                cameraControlView.active = false;
                cameraControlView.updateControls();
                return;
            case 1:
                FiveStarsSelectView.onStarClicked((FiveStarsSelectView) target, view);
                return;
            case 2:
                SignatureCard signatureCard = (SignatureCard) target;
                // The done action is wrapped in a DoneClickExecutor for the card and handed to the
                // shift helper's doWhenOnShift.
                signatureCard.shiftHelper.doWhenOnShift(new DoneClickExecutor(signatureCard));
                return;
            case 3:
                TakePictureCard takePictureCard = (TakePictureCard) target;
                Objects.requireNonNull(takePictureCard);
                Context context = view.getContext();
                // Only a BaseActivity context can launch the request; with any other context the
                // click does nothing.
                if (context instanceof BaseActivity) {
                    try {
                        ((BaseActivity) context).startActivityForResult(ImageUtil.getIntentForFullPicture(takePictureCard.photoUri), 888);
                        // Runs only when startActivityForResult returned without throwing, so a
                        // failed launch never marks the picture as requested.
                        takePictureCard.onPictureRequested();
                    } catch (ActivityNotFoundException e) {
                        // When no app can handle the intent, the stack trace is printed and a
                        // short toast tells the user.
                        e.printStackTrace();
                        ToastUtil.showToast(context, BringgResources.INSTANCE.getString(R.string.no_application_available_found), Toast.LENGTH_SHORT);
                    }
                }
                return;
            case 4:
                TakeSignatureActivity takeSignatureActivity = (TakeSignatureActivity) target;
                takeSignatureActivity.onNegativeButtonClicked();
                return;
            case 5:
                BaseTasksListActivity baseTasksListActivity = (BaseTasksListActivity) target;
                Objects.requireNonNull(baseTasksListActivity);
                // Logs, then sorts, then dismisses; if sortByPriority throws, the sorting dialog
                // stays open.
                baseTasksListActivity.actionLog(ActionMonitor.UserAction.sort_by_priority);
                baseTasksListActivity.sortByPriority();
                baseTasksListActivity.sortingDialog.dismiss();
                return;
            case 6:
                DrawerScanWithModesActivity drawerScanWithModesActivity = (DrawerScanWithModesActivity) target;
                drawerScanWithModesActivity.onModesButtonClicked();
                return;
            case 7:
                HomeMapActivity homeMapActivity = (HomeMapActivity) target;
                View infoView = homeMapActivity.infoView;
                // Toggle: VISIBLE becomes GONE, and both GONE and INVISIBLE become VISIBLE.
                infoView.setVisibility(infoView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                return;
            case 8:
                FormImageAdapter.FormImageViewHolder formImageViewHolder = (FormImageAdapter.FormImageViewHolder) target;
                int adapterPosition = formImageViewHolder.getAdapterPosition();
                // The position is NO_POSITION (-1) when the holder is not currently bound to an
                // adapter position. Indexing imageIds with -1 would throw, so the click is logged
                // and dropped.
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    BringgLog.error("FormImageAdapter", "onImageClick: ignoring click (no position)");
                    return;
                }
                FormImageAdapter formImageAdapter = formImageViewHolder.formImageAdapter;
                // Maps the row to its image id. For example, position 2 sends imageIds.get(2) to
                // the adapter's listener.
                formImageAdapter.listener.onImageClicked(formImageAdapter.imageIds.get(adapterPosition).intValue());
                return;
            case 9:
                UserInteractionDialog userInteractionDialog = (UserInteractionDialog) target;
                // The handler always runs first; the dialog is dismissed only when
                // autoDismissOnButtonClick returns true, and it uses the variant that tolerates
                // state loss.
                userInteractionDialog.onSecondActionButtonClick();
                if (userInteractionDialog.autoDismissOnButtonClick()) {
                    userInteractionDialog.dismissAllowingStateLoss();
                    return;
                }
                return;
            default:
                // Reached only by type 10, the ServerMenuDialog constructor.
                ServerMenuDialog serverMenuDialog = (ServerMenuDialog) target;
                serverMenuDialog.onCloseClicked();
                return;
        }
    }
}
