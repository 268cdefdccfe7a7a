/*
 * Sends each click to one of fifteen screen actions through a single listener class. Each
 * constructor stores the screen object in target and a fixed caseIndex from 0 to 14, and onClick
 * casts target back according to that index. A constructor and its case must stay paired, or the
 * cast throws when the click happens. ServerMenuDialog (index 14) is served by default, so any
 * index without its own case is also treated as a ServerMenuDialog. Several targets also appear in
 * PrimaryClickHandler. There, they handle a different control of the same screen; the star view is
 * the exception and runs the same star handler in both classes.
 */
package app.ui.click;

import android.view.View;

import androidx.transition.TransitionManager;

import com.galvoria.client.logging.ActionMonitor;
import com.galvoria.client.ui.Views.FiveStarsSelectView;
import com.galvoria.client.ui.Views.mandatoryActionCards.TakePictureCard;
import com.galvoria.client.ui.actions.TakeSignatureActivity;
import com.galvoria.client.ui.activities.BaseTasksListActivity;
import com.galvoria.client.ui.activities.CollectTipActivity;
import com.galvoria.client.ui.activities.DrawerScanWithModesActivity;
import com.galvoria.client.ui.activities.EditPricingActivity;
import com.galvoria.client.ui.activities.ShiftAwareActivity;
import com.galvoria.client.ui.activities.TaskListActivity;
import com.galvoria.client.ui.adapters.DropDownListAdapter;
import com.galvoria.client.ui.fragments.ActionsFragmentBase;
import com.galvoria.client.ui.fragments.FullScreenDialog;
import com.galvoria.client.ui.fragments.UserInteractionDialog;
import com.galvoria.client.util.ui.dialogs.AppDialogListener;
import com.galvoria.client.util.ui.dialogs.CountdownDialog;
import com.galvoria.client.util.ui.dialogs.ServerMenuDialog;

/**
 * Click listener shared by several screens; the constructor used picks
 * the target and what a click does.
 */
public final class SecondaryClickHandler implements View.OnClickListener{
  /**
   * Typed as Object so that one field holds any of the fifteen target types; caseIndex decides the
   * cast.
   */
  public final Object target;
  /**
   * Assigned only by the constructor, so each instance is tied to exactly one branch of onClick.
   */
  public final int caseIndex;
  public SecondaryClickHandler(BaseTasksListActivity baseTasksListActivity){
    caseIndex = 3;
    target = baseTasksListActivity;
  }
  public SecondaryClickHandler(ShiftAwareActivity shiftAwareActivity){
    caseIndex = 7;
    target = shiftAwareActivity;
  }
  public SecondaryClickHandler(FiveStarsSelectView starsView){
    caseIndex = 0;
    target = starsView;
  }
  public SecondaryClickHandler(CountdownDialog countdownDialog){
    caseIndex = 13;
    target = countdownDialog;
  }
  public SecondaryClickHandler(DropDownListAdapter.ViewHolder viewHolder){
    caseIndex = 9;
    target = viewHolder;
  }
  public SecondaryClickHandler(DrawerScanWithModesActivity drawerScanWithModesActivity){
    caseIndex = 5;
    target = drawerScanWithModesActivity;
  }
  public SecondaryClickHandler(TakePictureCard takePictureCard){
    caseIndex = 1;
    target = takePictureCard;
  }
  public SecondaryClickHandler(TakeSignatureActivity takeSignatureActivity){
    caseIndex = 2;
    target = takeSignatureActivity;
  }
  public SecondaryClickHandler(CollectTipActivity collectTipActivity){
    caseIndex = 4;
    target = collectTipActivity;
  }
  public SecondaryClickHandler(EditPricingActivity editPricingActivity){
    caseIndex = 6;
    target = editPricingActivity;
  }
  public SecondaryClickHandler(TaskListActivity taskListActivity){
    caseIndex = 8;
    target = taskListActivity;
  }
  public SecondaryClickHandler(ActionsFragmentBase actionsFragment){
    caseIndex = 10;
    target = actionsFragment;
  }
  public SecondaryClickHandler(FullScreenDialog fullScreenDialog){
    caseIndex = 11;
    target = fullScreenDialog;
  }
  public SecondaryClickHandler(UserInteractionDialog userInteractionDialog){
    caseIndex = 12;
    target = userInteractionDialog;
  }
  public SecondaryClickHandler(ServerMenuDialog serverMenuDialog){
    caseIndex = 14;
    target = serverMenuDialog;
  }
  public @Override final void onClick( final View view ) {
    switch ( caseIndex ) {
      case 0: FiveStarsSelectView.onStarClicked((FiveStarsSelectView)target, view); break;
      case 1: ((TakePictureCard)target).onAddFromGalleryViewClick(view); break;
      case 2: ((TakeSignatureActivity)target).onPositiveButtonClicked(); break;
      case 3: {
        BaseTasksListActivity activity = (BaseTasksListActivity)target;
        // The choice is logged first, the list is then sorted, and only after that is the sorting
        // dialog closed.
        activity.actionLog(ActionMonitor.UserAction.sort_by_time);
        activity.sortByTime();
        activity.sortingDialog.dismiss();
        break;
      }
      case 4: ((CollectTipActivity)target).collectTip(); break;
      case 5: {
        DrawerScanWithModesActivity activity = (DrawerScanWithModesActivity)target;
        // Started before the visibility changes so that the toolbar and controls animate.
        TransitionManager.beginDelayedTransition(activity.transitionContainer);
        if (!activity.isSelectionMode) {
          activity.isSelectionMode = true;
          activity.selectionToolbar.setVisibility(View.VISIBLE);
          activity.selectionControls.setVisibility(View.VISIBLE);
        } else if (activity.isGroupMode && activity.getGroupItemsCount() > 0) {
          activity.isSelectionMode = false;
          activity.selectionToolbar.setVisibility(View.VISIBLE);
          activity.selectionControls.setVisibility(View.GONE);
        } else {
          activity.exitSelectionMode();
        }
        break;
      }
      case 6: {
        EditPricingActivity activity = (EditPricingActivity)target;
        // Set before the fields lose focus, so any focus-change handling triggered by the three
        // clearFocus calls already sees doneClicked as true.
        activity.doneClicked = true;
        activity.feeField.clearFocus();
        activity.discountField.clearFocus();
        activity.priceField.clearFocus();
        break;
      }
      case 7: ((ShiftAwareActivity)target).startShift(); break;
      case 8: ((TaskListActivity)target).disableMultiSelection(); break;
      case 9: {
        DropDownListAdapter.OnItemSelectedListener listener =
            ((DropDownListAdapter.ViewHolder)target).adapter.itemSelectedListener;
        // A missing listener is reported through ActionMonitor instead of throwing, and the
        // selection is dropped.
        if (listener == null) {
          ActionMonitor.getInstance()
              .onError("DropDownListAdapter", "error sending dropdown list result, listener is null");
        } else {
          // The selected item is whatever Object the adapter stored as the clicked view's tag,
          // passed on uncast.
          listener.onItemSelected(view.getTag());
        }
        break;
      }
      case 10: ((ActionsFragmentBase)target).onClose(); break;
      case 11: {
        FullScreenDialog dialog = (FullScreenDialog)target;
        dialog.onPositiveClick();
        dialog.dismissDialog();
        break;
      }
      case 12: {
        UserInteractionDialog dialog = (UserInteractionDialog)target;
        dialog.onFirstActionButtonClick();
        // The dialog decides whether a button click closes it; dismissAllowingStateLoss lets it
        // close even after its state has been saved.
        if (dialog.autoDismissOnButtonClick()) {
          dialog.dismissAllowingStateLoss();
        }
        break;
      }
      case 13: {
        CountdownDialog dialog = (CountdownDialog)target;
        // Flagged before the listener runs. Without a listener, onCancel is called with the
        // dialog's underlying Dialog as a fallback, and in both paths the dialog is then
        // dismissed.
        dialog.notNowClicked = true;
        AppDialogListener listener = dialog.listener;
        if (listener != null) {
          listener.onNotNowButtonClick(dialog);
        } else {
          dialog.onCancel(dialog.getDialog());
        }
        dialog.dismiss();
        break;
      }
      // Reached for caseIndex 14, which only the ServerMenuDialog constructor sets.
      default: ((ServerMenuDialog)target).confirmSelection(); break;
    }
  }
}
