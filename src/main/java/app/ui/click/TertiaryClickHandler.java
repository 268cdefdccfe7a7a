/*
 * Sends each click to one of ten screen actions through a single listener class. A constructor
 * stores its target and a fixed caseIndex from 0 to 9. onClick casts target back according to that
 * index and runs the matching action. Constructor and case must stay paired, or the cast fails at
 * click time. The CarBTDevicePreferenceDialogFragment case is served by default, so any index
 * without its own case is also treated as that fragment.
 */
package app.ui.click;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.galvoria.client.ui.Views.GalleryHorizontalView;
import com.galvoria.client.ui.Views.mandatoryActionCards.SignatureCard;
import com.galvoria.client.ui.activities.ScanActivity;
import com.galvoria.client.ui.activities.TaskListActivity;
import com.galvoria.client.ui.adapters.ImageFormNotesAdapter;
import com.galvoria.client.ui.adapters.ImageGalleryAdapter;
import com.galvoria.client.ui.dialogs.CarBTSelectionDialog;
import com.galvoria.client.ui.fragments.DriverActionsFragment;
import com.galvoria.client.ui.fragments.PickupListFragment;
import com.galvoria.client.ui.fragments.WayPointFragment;
import com.galvoria.client.ui.preferences.CarBTDevicePreferenceDialogFragment;
import com.galvoria.client.util.NavigationUtil;

import evlaria.models.configuration.TaskAction;
import evlaria.models.enums.DriverActionRule;

/**
 * Click listener shared by several screens; the constructor used picks
 * the target and what a click does.
 */
public final class TertiaryClickHandler implements View.OnClickListener{
  /**
   * Stored as Object; its real type is implied only by caseIndex.
   */
  public final Object target;
  /**
   * Set once per constructor, which selects the branch onClick will run for this instance.
   */
  public final int caseIndex;
  public TertiaryClickHandler(GalleryHorizontalView galleryView){
    caseIndex = 0;
    target = galleryView;
  }
  public TertiaryClickHandler(ImageFormNotesAdapter.NoteImageViewHolder viewHolder){
    caseIndex = 4;
    target = viewHolder;
  }
  public TertiaryClickHandler(WayPointFragment fragment){
    caseIndex = 8;
    target = fragment;
  }
  public TertiaryClickHandler(CarBTSelectionDialog carBTSelectionDialog){
    caseIndex = 5;
    target = carBTSelectionDialog;
  }
  public TertiaryClickHandler(PickupListFragment pickupListFragment){
    caseIndex = 7;
    target = pickupListFragment;
  }
  public TertiaryClickHandler(DriverActionsFragment driverActionsFragment){
    caseIndex = 6;
    target = driverActionsFragment;
  }
  public TertiaryClickHandler(CarBTDevicePreferenceDialogFragment fragment){
    caseIndex = 9;
    target = fragment;
  }
  public TertiaryClickHandler(TaskListActivity taskListActivity){
    caseIndex = 3;
    target = taskListActivity;
  }
  public TertiaryClickHandler(SignatureCard card){
    caseIndex = 1;
    target = card;
  }
  public TertiaryClickHandler(ScanActivity activity){
    caseIndex = 2;
    target = activity;
  }
  public @Override final void onClick( final View view ) {
    switch ( caseIndex ) {
      case 0: {
        GalleryHorizontalView galleryView = (GalleryHorizontalView)target;
        // The click does nothing unless both a listener and an adapter are present; the listener
        // then gets the ids of the images currently selected.
        GalleryHorizontalView.GalleryHorizontalViewListener listener = galleryView.listener;
        if (listener != null) {
          ImageGalleryAdapter adapter = galleryView.adapter;
          if (adapter != null) {
            listener.onImagesSelected(adapter.getSelectedImageIds());
          }
        }
        break;
      }
      case 1: {
        SignatureCard card = (SignatureCard)target;
        // This is the same permission gate as the picture card, but it uses TAKE_SIGNATURE: a
        // nonzero status shows an error, and 0 toggles the card by the visibility of its content.
        int permissionStatus = card.actionCardsHost.getTaskActionPermissionStatus(card.taskActionItem);
        if (permissionStatus != 0) {
          card.displayErrorMessage(TaskAction.TAKE_SIGNATURE, permissionStatus);
        } else if (card.contentView.getVisibility() == View.VISIBLE) {
          card.close();
        } else {
          card.open();
        }
        break;
      }
      case 2: ((ScanActivity)target).onBackPressed(); break;
      // Opens the system location settings screen with request code 0, so the activity sees the
      // return through its activity-result callback.
      case 3: ((TaskListActivity)target).startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 0); break;
      case 4: {
        ImageFormNotesAdapter.NoteImageViewHolder viewHolder = (ImageFormNotesAdapter.NoteImageViewHolder)target;
        // The current position is read at click time instead of being captured at bind time, so it
        // follows items that have moved. A holder that is no longer bound reports
        // RecyclerView.NO_POSITION (-1), and that value is passed on unchanged.
        viewHolder.adapter.imageClickListener.onImageClicked(viewHolder.getAdapterPosition());
        break;
      }
      case 5: ((CarBTSelectionDialog)target).dismissAllowingStateLoss(); break;
      case 6: {
        DriverActionsFragment fragment = (DriverActionsFragment)target;
        DriverActionRule rule = fragment.getActionRule();
        // Only the two shift rules submit: BEFORE_START_SHIFT passes just the fragment,
        // BEFORE_END_SHIFT also passes endShiftPayload, and every other rule ignores the click.
        switch (rule) {
          case BEFORE_START_SHIFT:
            fragment.submitListener.onSubmitClicked(fragment);
            break;
          case BEFORE_END_SHIFT:
            fragment.submitListener.onSubmitClicked(fragment, fragment.endShiftPayload);
            break;
          default:
            break;
        }
        break;
      }
      case 7: {
        PickupListFragment fragment = (PickupListFragment)target;
        Context context = view.getContext();
        // The first two entries of coordinates are passed as the two coordinate arguments, so the
        // array must have at least two entries. The config flag decides whether navigation should
        // favour the address.
        double[] coordinates = fragment.coordinates;
        NavigationUtil.launchNavigationChooserIntent(context, coordinates[0], coordinates[1], fragment.address,
            fragment.configProvider.getConfig().favorAddressOnNavigation());
        break;
      }
      case 8: ((WayPointFragment)target).onActionButtonClicked(); break;
      default: {
        CarBTDevicePreferenceDialogFragment fragment = (CarBTDevicePreferenceDialogFragment)target;
        // Clearing the preference's device with null happens before dismiss, so the cleared choice
        // is stored even though the dialog closes.
        fragment.preference.setSelectedDevice(null);
        fragment.dismiss();
        break;
      }
    }
  }
}
