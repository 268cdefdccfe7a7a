/*
 * Sends each click to one of ten screen actions through a single View.OnClickListener class. Each
 * constructor stores its screen object in target and a fixed caseIndex from 0 to 9. onClick
 * switches on caseIndex, casts target back to that constructor's type and runs the matching
 * action. A constructor and its case number must change together, because a mismatched number
 * makes the cast throw ClassCastException only when the click happens. The CountdownDialog case is
 * reached through default, so any index without its own case is also handled as a CountdownDialog.
 */
package app.ui.click;

import android.content.Intent;
import android.view.View;

import androidx.transition.TransitionManager;

import com.galvoria.client.R;
import com.galvoria.client.content.res.BringgResources;
import com.galvoria.client.logging.ActionMonitor;
import com.galvoria.client.ui.Views.FiveStarsSelectView;
import com.galvoria.client.ui.Views.mandatoryActionCards.TakePictureCard;
import com.galvoria.client.ui.actions.TakeNoteActivity;
import com.galvoria.client.ui.activities.DrawerScanWithModesActivity;
import com.galvoria.client.ui.activities.EditPricingActivity;
import com.galvoria.client.ui.activities.ExitGroupModeObserver;
import com.galvoria.client.ui.activities.TaskListActivity;
import com.galvoria.client.ui.adapters.BluetoothDeviceProfileDataAdapter.DeviceViewHolder;
import com.galvoria.client.ui.dialogs.GroupModeConfirmDialog;
import com.galvoria.client.ui.fragments.FullScreenDialog;
import com.galvoria.client.ui.fragments.WayPointFragment;
import com.galvoria.client.ui.fragments.WaypointPagerFragment;
import com.galvoria.client.util.ui.dialogs.AppDialogListener;
import com.galvoria.client.util.ui.dialogs.CountdownDialog;

import evlaria.bluetooth.BluetoothDeviceProfileData;
import evlaria.models.configuration.TaskAction;
import evlaria.util.event.EventObserver;

/**
 * Click listener shared by several screens; the constructor used picks
 * the target and what a click does.
 */
public final class PrimaryClickHandler implements View.OnClickListener{
  /**
   * Held as Object so one field serves every constructor; onClick relies on caseIndex to know
   * which type to cast it back to.
   */
  public final Object target;
  /**
   * Fixed once by the constructor and never reassigned, so a given instance always runs the same
   * branch.
   */
  public final int caseIndex;
  public PrimaryClickHandler(DeviceViewHolder deviceViewHolder){
    caseIndex = 5;
    target = deviceViewHolder;
  }
  public PrimaryClickHandler(WayPointFragment fragment){
    caseIndex = 7;
    target = fragment;
  }
  public PrimaryClickHandler(TakePictureCard card){
    caseIndex = 1;
    target = card;
  }
  public PrimaryClickHandler(TakeNoteActivity activity){
    caseIndex = 2;
    target = activity;
  }
  public PrimaryClickHandler(DrawerScanWithModesActivity activity){
    caseIndex = 3;
    target = activity;
  }
  public PrimaryClickHandler(WaypointPagerFragment waypointPagerFragment){
    caseIndex = 8;
    target = waypointPagerFragment;
  }
  public PrimaryClickHandler(CountdownDialog dialog){
    caseIndex = 9;
    target = dialog;
  }
  public PrimaryClickHandler(EditPricingActivity editPricingActivity){
    caseIndex = 4;
    target = editPricingActivity;
  }
  public PrimaryClickHandler(FiveStarsSelectView starsView){
    caseIndex = 0;
    target = starsView;
  }
  public PrimaryClickHandler(FullScreenDialog fullScreenDialog){
    caseIndex = 6;
    target = fullScreenDialog;
  }
  public @Override final void onClick( final View view ) {
    switch ( caseIndex ) {
      case 0: FiveStarsSelectView.onStarClicked((FiveStarsSelectView)target, view); break;
      case 1: {
        TakePictureCard card = (TakePictureCard)target;
        // A nonzero status means the action is not allowed, so an error for TAKE_PICTURE is shown
        // and the card is left as it is; only status 0 lets the click open or close the card,
        // depending on whether contentView is visible.
        int permissionStatus = card.actionCardsHost.getTaskActionPermissionStatus(card.taskActionItem);
        if (permissionStatus != 0) {
          card.displayErrorMessage(TaskAction.TAKE_PICTURE, permissionStatus);
        } else if (card.contentView.getVisibility() == View.VISIBLE) {
          card.close();
        } else {
          card.open();
        }
        break;
      }
      case 2: ((TakeNoteActivity)target).onNegativeButtonClicked(); break;
      case 3: {
        DrawerScanWithModesActivity activity = (DrawerScanWithModesActivity)target;
        // Started before any visibility change below so that those changes animate inside
        // transitionContainer.
        TransitionManager.beginDelayedTransition(activity.transitionContainer);
        // The first click only enters selection mode. A later click asks for confirmation when
        // group mode holds task ids or scan strings, and otherwise logs the action and switches
        // straight to normal mode.
        if (!activity.isSelectionMode) {
          activity.isSelectionMode = true;
          activity.selectionToolbar.setVisibility(View.VISIBLE);
          activity.selectionControls.setVisibility(View.VISIBLE);
        } else if (activity.isGroupMode
            && (!activity.taskIdsToGroup.isEmpty() || !activity.scanStringsToGroup.isEmpty())) {
          // Leaving group mode with grouped items asks for confirmation first
          GroupModeConfirmDialog dialog = GroupModeConfirmDialog.newInstance(R.string.exit_group_mode_confirmation);
          // The confirmation result is observed with the activity as owner and handled by
          // ExitGroupModeObserver, so this branch itself changes no mode.
          dialog.getAction().observe(activity, new EventObserver<>(new ExitGroupModeObserver(activity)));
          dialog.show(activity.getSupportFragmentManager(), "GroupModeConfirmDialog");
        } else {
          // Logged before switchToNormalMode, so the action is recorded even if the switch fails.
          ActionMonitor.getInstance()
              .onAction(ActionMonitor.UserAction.drawer_scan_screen_switch_to_normal_mode);
          activity.switchToNormalMode();
        }
        break;
      }
      case 4: ((EditPricingActivity)target).onBackPressed(); break;
      // The selected device is read from the clicked view's tag, so the adapter must set a
      // BluetoothDeviceProfileData tag on each item view or this cast fails.
      case 5: ((DeviceViewHolder)target).deviceAdapter.deviceSelectedListener
          .onDeviceSelected((BluetoothDeviceProfileData) view.getTag()); break;
      case 6: {
        FullScreenDialog dialog = (FullScreenDialog)target;
        // The negative callback runs while the dialog is still shown; dismissal comes afterwards.
        dialog.onNegativeClick();
        dialog.dismissDialog();
        break;
      }
      case 7: ((WayPointFragment)target).startActivity(new Intent(view.getContext(), TaskListActivity.class)); break;
      case 8: {
        // Toggles between the street view and marker map types
        WaypointPagerFragment fragment = (WaypointPagerFragment)target;
        // For example, if currentMapType is "street_view", the toggle gets the street-view icon
        // and the new type is "marker". Any other value, including null, gives the marker icon and
        // "street_view". The toggle therefore shows the icon of the type it would switch back to.
        String mapType = "street_view";
        if ("street_view".equals(fragment.currentMapType)) {
          fragment.mapTypeToggle.setText(BringgResources.INSTANCE.getString(R.string.fa_icon_street_view));
          mapType = "marker";
        } else {
          fragment.mapTypeToggle.setText(BringgResources.INSTANCE.getString(R.string.fa_icon_map_marker));
        }
        fragment.currentMapType = mapType;
        fragment.setMapType(mapType);
        break;
      }
      default: {
        CountdownDialog dialog = (CountdownDialog)target;
        // Set before the listener call and dismiss so that code running during either can tell the
        // notify button caused it; with a null listener the dialog is still dismissed.
        dialog.notifyClicked = true;
        AppDialogListener listener = dialog.listener;
        if (listener != null) {
          listener.onNotifyButtonClick(dialog);
        }
        dialog.dismiss();
        break;
      }
    }
  }
}
