/*
 * Shares one click listener among four screens, choosing behaviour by a kind code set in each
 * constructor: a picture card's done button, a settings redirect from the task list, toggling the
 * selection of a gallery thumbnail, and a waypoint click. The picture card path does not act at
 * once; it hands a TakePictureDoneExecutor to the card's shift-aware host, which decides when to
 * run it. Gallery toggling changes the adapter's shared selection collection and reports the new
 * count to the adapter's selection listener after each change.
 */
package cardactions;

import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Toast;

import com.galvoria.client.R;
import com.galvoria.client.content.res.BringgResources;
import com.galvoria.client.ui.Views.mandatoryActionCards.TakePictureCard;
import com.galvoria.client.ui.activities.TaskListActivity;
import com.galvoria.client.ui.adapters.ImageGalleryAdapter;
import com.galvoria.client.ui.fragments.WayPointFragment;
import com.galvoria.client.util.ui.toasts.ToastUtil;

import java.util.Objects;

public final class ClickActionListener implements View.OnClickListener {
    // 0: take picture card, 1: task list activity, 2: gallery item, 3: way point fragment
    public final int kind;
    public final Object target;

    public ClickActionListener(TaskListActivity taskListActivity) {
        this.kind = 1;
        this.target = taskListActivity;
    }

    public ClickActionListener(ImageGalleryAdapter.GalleryItemHolder galleryItemHolder) {
        this.kind = 2;
        this.target = galleryItemHolder;
    }

    public ClickActionListener(TakePictureCard takePictureCard) {
        this.kind = 0;
        this.target = takePictureCard;
    }

    public ClickActionListener(WayPointFragment wayPointFragment) {
        this.kind = 3;
        this.target = wayPointFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                TakePictureCard takePictureCard = (TakePictureCard) this.target;
                // The done logic is wrapped in an executor so the host's doWhenOnShift governs
                // whether and when it runs.
                takePictureCard.shiftAwareHost.doWhenOnShift(new TakePictureDoneExecutor(takePictureCard));
                return;
            }
            case 1: {
                TaskListActivity taskListActivity = (TaskListActivity) this.target;
                taskListActivity.getApp().getPermissionsManager().redirectToSettingsScreen(taskListActivity);
                return;
            }

            case 2: {
                ImageGalleryAdapter.GalleryItemHolder galleryItemHolder = (ImageGalleryAdapter.GalleryItemHolder) this.target;
                Objects.requireNonNull(galleryItemHolder);
                // The clicked view must carry its image index as an Integer tag; a missing or
                // non-Integer tag fails here.
                int selectedImageIndex = ((Integer) view.getTag()).intValue();
                if (galleryItemHolder.adapter.selectedImages.contains(selectedImageIndex)) {
                    // Boxing the index makes remove match by value; with a List, a raw int would
                    // be taken as a position instead.
                    galleryItemHolder.adapter.selectedImages.remove(Integer.valueOf(selectedImageIndex));
                    // Deselecting restores the thumbnail to full size and opacity and fades the
                    // overlay out, both over 200 ms.
                    galleryItemHolder.imageView.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setInterpolator(new AnticipateOvershootInterpolator()).setDuration(200L);
                    galleryItemHolder.selectedOverlay.animate().alpha(0.0f).setDuration(200L);
                } else {
                    // Selection is capped at 25: with 25 already selected, the next tap on an
                    // unselected image shows a toast and returns, leaving the selection and the
                    // listener untouched.
                    if (galleryItemHolder.adapter.selectedImages.size() >= 25) {
                        ToastUtil.showToast(view.getContext(), BringgResources.INSTANCE.getString(R.string.message_max_images_add_to_form), Toast.LENGTH_SHORT);
                        return;
                    }
                    galleryItemHolder.adapter.selectedImages.add(selectedImageIndex);
                    // Selecting shrinks the thumbnail to 90% size and 80% opacity and fades the
                    // overlay in, the reverse of the deselect animation.
                    galleryItemHolder.imageView.animate().scaleX(0.9f).scaleY(0.9f).alpha(0.8f).setInterpolator(new AnticipateOvershootInterpolator()).setDuration(200L);
                    galleryItemHolder.selectedOverlay.animate().alpha(1.0f).setDuration(200L);
                }
                // Reached after both add and remove, so the listener gets the size after the
                // change, for example 3 when one of four selected images is deselected.
                galleryItemHolder.adapter.selectionListener.onImageAmountSelectedChanged(galleryItemHolder.adapter.selectedImages.size());
                return;
            }


            case 3: {
                WayPointFragment wayPointFragment = (WayPointFragment) this.target;
                wayPointFragment.onWayPointClick();
                return;
            }
        }
    }
}
