/*
 * Acts as a second tagged click listener: twelve constructors each pair a target with a code from
 * 0 to 11, and onClick casts the target back by that code. Besides forwarding to handlers on the
 * target, several branches hold their own logic. The camera branch runs a ShiftUiRunnable on the
 * disk executor, and the form image branch plays a shrink animation before unselecting. The pickup
 * branch checks shift state and unfinished items before finishing, and the server menu branch
 * starts a change-server task only when none is stored.
 */
package app.ui.click;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.galvoria.client.R;
import com.galvoria.client.controllers.BringgApp;
import com.galvoria.client.logging.ActionMonitor;
import com.galvoria.client.ui.Views.CameraControlView;
import com.galvoria.client.ui.Views.FormPhotoView;
import com.galvoria.client.ui.activities.BaseTasksListActivity;
import com.galvoria.client.ui.activities.CustomBarActivity;
import com.galvoria.client.ui.activities.DrawerActivity;
import com.galvoria.client.ui.activities.DrawerScanWithModesActivity;
import com.galvoria.client.ui.adapters.FormImageAdapter;
import com.galvoria.client.ui.dialogs.CarBTSelectionDialog;
import com.galvoria.client.ui.fragments.AnotherDeviceDialog;
import com.galvoria.client.ui.fragments.PickupListFragment;
import com.galvoria.client.ui.fragments.WayPointFragment;
import com.galvoria.client.ui.preferences.AutoNavigationPreferenceDialogFragment;
import com.galvoria.client.util.PhoneUtil;
import com.galvoria.client.util.ui.dialogs.DialogUtil;
import com.galvoria.client.util.ui.dialogs.ServerChangeCallback;
import com.galvoria.client.util.ui.dialogs.ServerMenuDialog;
import com.galvoria.client.util.ui.toasts.ToastUtil;

import app.runnables.ShiftUiRunnable;

import app.adapters2.AnimationEndAction;

import app.formimage.FormImageUnselectAction;

import evlaria.logging.BringgLog;
import evlaria.models.configuration.AutoNavigationMode;

import app.adapters.ComponentCallback;

import java.util.Iterator;
import java.util.Objects;

import app.ui.listeners.PickupMultiChoiceListener;

public final class DialogClickListener implements View.OnClickListener {

    /**
     * Held as Object so any of the twelve targets fits; type picks the cast.
     */
    public final Object target;
    public final int type;

    public DialogClickListener(AnotherDeviceDialog anotherDeviceDialog) {
        this.type = 7;
        this.target = anotherDeviceDialog;
    }

    public DialogClickListener(BaseTasksListActivity baseTasksListActivity) {
        this.type = 2;
        this.target = baseTasksListActivity;
    }

    public DialogClickListener(DrawerActivity drawerActivity) {
        this.type = 3;
        this.target = drawerActivity;
    }

    public DialogClickListener(CameraControlView cameraControlView) {
        this.type = 0;
        this.target = cameraControlView;
    }

    public DialogClickListener(ServerMenuDialog serverMenuDialog) {
        this.type = 11;
        this.target = serverMenuDialog;
    }

    public DialogClickListener(FormPhotoView formPhotoView) {
        this.type = 1;
        this.target = formPhotoView;
    }

    public DialogClickListener(WayPointFragment wayPointFragment) {
        this.type = 9;
        this.target = wayPointFragment;
    }

    public DialogClickListener(DrawerScanWithModesActivity drawerScanWithModesActivity) {
        this.type = 4;
        this.target = drawerScanWithModesActivity;
    }

    public DialogClickListener(CarBTSelectionDialog carBTSelectionDialog) {
        this.type = 6;
        this.target = carBTSelectionDialog;
    }

    public DialogClickListener(PickupListFragment pickupListFragment) {
        this.type = 8;
        this.target = pickupListFragment;
    }

    public DialogClickListener(FormImageAdapter.FormImageViewHolder formImageViewHolder) {
        this.type = 5;
        this.target = formImageViewHolder;
    }

    public DialogClickListener(AutoNavigationPreferenceDialogFragment.NavigationModeAdapter.AutoNavModeViewHolder autoNavModeViewHolder) {
        this.type = 10;
        this.target = autoNavModeViewHolder;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                CameraControlView cameraControlView = (CameraControlView) target;
                // The runnable goes to the executors' disk executor instead of running inside the
                // click callback.
                cameraControlView.executors.disk().execute(new ShiftUiRunnable(cameraControlView));
                return;
            case 1:
                FormPhotoView formPhotoView = (FormPhotoView) target;
                FormPhotoView.FormPhotoViewListener formPhotoViewListener = formPhotoView.listener;
                // The listener is optional; with none set, the click does nothing.
                if (formPhotoViewListener != null) {
                    formPhotoViewListener.onAddImageClicked(formPhotoView.getContext());
                    return;
                }
                return;
            case 2:
                BaseTasksListActivity baseTasksListActivity = (BaseTasksListActivity) target;
                Objects.requireNonNull(baseTasksListActivity);
                // Mirrors the priority sort: logs, sorts by distance, then dismisses, so a
                // throwing sort leaves the dialog open.
                baseTasksListActivity.actionLog(ActionMonitor.UserAction.sort_by_distance);
                baseTasksListActivity.sortByDistance();
                baseTasksListActivity.sortingDialog.dismiss();
                return;
            case 3:
                DrawerActivity drawerActivity = (DrawerActivity) target;
                // Logs the start with its source label before the shift actually starts.
                drawerActivity.actionMonitor.onAction(ActionMonitor.UserAction.start_shift, "drawer snackBar");
                drawerActivity.startShift();
                return;
            case 4:
                DrawerScanWithModesActivity drawerScanWithModesActivity = (DrawerScanWithModesActivity) target;
                drawerScanWithModesActivity.onGroupItemsClicked();
                return;
            case 5:
                FormImageAdapter.FormImageViewHolder formImageViewHolder = (FormImageAdapter.FormImageViewHolder) target;
                int adapterPosition = formImageViewHolder.getAdapterPosition();
                // Uses the same NO_POSITION (-1) guard as the image click, because an unbound
                // holder has no valid index into imageIds.
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    BringgLog.error("FormImageAdapter", "onImageUnselectedClick: ignoring click (no position)");
                    return;
                }
                // The id and position are read at click time and captured in the unselect action.
                // The action therefore uses the values from the click, not ones read again after
                // the animation.
                int imageId = formImageViewHolder.formImageAdapter.imageIds.get(adapterPosition).intValue();
                FormImageUnselectAction formImageUnselectAction = new FormImageUnselectAction(formImageViewHolder, imageId, adapterPosition);
                // Scales the image horizontally to 10% over 150 ms. AnimationEndAction, which
                // wraps the unselect action, runs when the animation ends.
                formImageViewHolder.imageView.animate().scaleX(0.1f).setDuration(150L).withEndAction(new AnimationEndAction(formImageViewHolder, formImageUnselectAction));
                return;
            case 6:
                CarBTSelectionDialog carBTSelectionDialog = (CarBTSelectionDialog) target;
                // Passes the dialog's own stored selectedDevice back into its onDeviceSelected.
                carBTSelectionDialog.onDeviceSelected(carBTSelectionDialog.selectedDevice);
                return;
            case 7:
                AnotherDeviceDialog anotherDeviceDialog = (AnotherDeviceDialog) target;
                Objects.requireNonNull(anotherDeviceDialog);
                // Unlike the FullScreenDialog branch in ActionClickListener, this passes the
                // dialog itself to callToOffice.
                PhoneUtil.callToOffice(anotherDeviceDialog);
                return;
            case 8:
                PickupListFragment pickupListFragment = (PickupListFragment) target;
                Objects.requireNonNull(pickupListFragment);
                // Shift state comes from the application's state manager, reached through the
                // clicked view's context. Off shift, a short toast is shown and nothing else
                // happens.
                if (!((BringgApp) view.getContext().getApplicationContext()).getStateManager().isOnShift()) {
                    ToastUtil.showToast(pickupListFragment.getActivity(), "must start shift", Toast.LENGTH_SHORT);
                    return;
                }
                Iterator<PickupListFragment.WaypointPickupItem> it = pickupListFragment.pickupItemList.iterator();
                // Stops at the first unfinished item and shows the warning dialog. For example,
                // [done, not done, done] stops at the second item.
                while (it.hasNext()) {
                    if (!it.next().done) {
                        // The yes/no dialog has one checkbox labelled from a string resource, and
                        // its callbacks are a ComponentCallback and a PickupMultiChoiceListener,
                        // each wrapping the fragment.
                        DialogUtil.createYesNoWithCheckboxDialog((CustomBarActivity) pickupListFragment.getActivity(), R.string.pickup_checkout_warning_title, new ComponentCallback(pickupListFragment), null, new String[]{pickupListFragment.getString(R.string.pickup_checkout_finish_all_checkbox)}, new PickupMultiChoiceListener(pickupListFragment));
                        return;
                    }
                }
                // Reached only when every item is done; an empty list also finishes straight away.
                pickupListFragment.finishPickup(pickupListFragment.pickupItemList);
                return;
            case 9:
                WayPointFragment wayPointFragment = (WayPointFragment) target;
                wayPointFragment.onActionButtonClicked();
                return;
            case 10:
                AutoNavigationPreferenceDialogFragment.NavigationModeAdapter.AutoNavModeViewHolder autoNavModeViewHolder = (AutoNavigationPreferenceDialogFragment.NavigationModeAdapter.AutoNavModeViewHolder) target;
                // The mode comes from the clicked view's tag, so the cast throws for a tag of any
                // type other than AutoNavigationMode.
                autoNavModeViewHolder.adapter.modePreference.setSelectedMode((AutoNavigationMode) view.getTag());
                // The dialog closes only after the new mode has been stored.
                autoNavModeViewHolder.adapter.fragment.dismiss();
                return;
            default:
                // Reached only by type 11, the ServerMenuDialog constructor.
                ServerMenuDialog serverMenuDialog = (ServerMenuDialog) target;
                // While a task is stored, further clicks start nothing, so repeated taps don't
                // launch a second task.
                if (serverMenuDialog.changeServerTask == null) {
                    // The task is stored before execute, so the null check above sees it right
                    // away.
                    serverMenuDialog.changeServerTask = new ServerMenuDialog.GenerateChangeServerTask(new ServerChangeCallback(serverMenuDialog));
                    serverMenuDialog.changeServerTask.execute(new Void[0]);
                    return;
                }
                return;
        }
    }
}
