/*
 * Builds a picture card as one vertical column under a header: the camera container, the
 * take-photo and gallery buttons, the preview image, the share-with-customer box, then Done and
 * Cancel. photoUri is the state the rest turns on. Attaching without it puts a
 * TakePictureCardCameraFragment into the camera container. refreshState either shows the preview
 * with its buttons (a URI is set) or hides them and reopens the camera (none is set).
 * onPictureFailed runs clearPhoto before refreshState so that the camera comes back, and a gallery
 * pick is returned to the hosting Activity, not to this view.
 */
package com.galvoria.client.ui.Views.mandatoryActionCards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galvoria.client.R;
import com.galvoria.client.ui.activities.CustomBarActivity;
import com.galvoria.client.ui.fragments.TakePictureCardCameraFragment;
import com.galvoria.client.util.ImageUtil;
import com.galvoria.client.util.ui.dialogs.DialogUtil;
import com.galvoria.client.util.ui.toasts.ToastUtil;

import app.ui.click.ActionClickListener;
import app.ui.click.CardClickListener;
import app.ui.click.PrimaryClickHandler;
import app.ui.click.SecondaryClickHandler;
import cardactions.CameraEventHandler;
import cardactions.ClickActionListener;
import evlaria.models.configuration.TaskActionItem;

/**
 * The card of a take-picture action: a camera area while the driver shoots, then the preview of
 * the picture taken and the line that offers to share it with the customer.
 */
public class TakePictureCard extends BaseCardView {
    public static final String PARAM_URI = "photo_uri";
    /**
     * Request code of the gallery pick started in onAddFromGalleryViewClick; the result arrives in
     * the Activity's onActivityResult, where it is told apart by this value.
     */
    public static final int REQUEST_CODE_GALLERY = 889;

    /** Receives a checked picture to submit for the card's action. */
    public interface PictureListener {
        void onTakingPictureSuccess(@NonNull TaskActionItem taskActionItem, @NonNull Bitmap bitmap,
                                    @NonNull String path, boolean shareWithCustomer);
    }

    @Nullable
    public Uri photoUri;
    public boolean pictureReady;
    public final View cameraView;
    public final ImageView previewView;
    public final TextView shareWithCustomerView;
    /** Approve or drop the picture taken; shown with its preview. */
    public final Button doneView;
    public final Button cancelView;
    @Nullable
    public PictureListener pictureListener;
    @Nullable
    public CustomBarActivity shiftAwareHost;

    public TakePictureCard(@NonNull Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        cameraView = new FrameLayout(context);
        // A generated id lets the fragment transactions in openCamera and closeCamera address this
        // container; without an id, replace() would have no container to target.
        cameraView.setId(View.generateViewId());
        previewView = new ImageView(context);
        previewView.setVisibility(GONE);
        // Held in a TextView field but created as a CheckBox, which is what lets
        // shouldBeSharedWithCustomer cast it back.
        shareWithCustomerView = new CheckBox(context);
        shareWithCustomerView.setText(R.string.share_with_customer);
        shareWithCustomerView.setVisibility(GONE);
        content.addView(cameraView);
        Button takePhotoView = new Button(context);
        takePhotoView.setText(R.string.take_photo);
        takePhotoView.setOnClickListener(new CardClickListener(this));
        content.addView(takePhotoView);
        content.addView(DialogUtil.button(context, R.string.choose_from_gallery, new SecondaryClickHandler(this)));
        content.addView(previewView);
        doneView = new Button(context);
        doneView.setText(R.string.done);
        doneView.setVisibility(GONE);
        doneView.setOnClickListener(new ClickActionListener(this));
        content.addView(shareWithCustomerView);
        cancelView = new Button(context);
        cancelView.setText(R.string.cancel);
        cancelView.setVisibility(GONE);
        cancelView.setOnClickListener(new ActionClickListener(this));
        content.addView(doneView);
        content.addView(cancelView);
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        TextView header = new TextView(context);
        header.setText(R.string.take_photo);
        header.setOnClickListener(new PrimaryClickHandler(this));
        card.addView(header);
        // The content column is also stored in the inherited contentView field.
        card.addView(contentView = content);
        addView(card);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a card without a picture opens its camera on attach, so re-attaching a card that
        // has a picture opens no camera.
        if (photoUri == null) {
            openCamera();
        }
    }

    /** Shows the camera area with a camera whose shots come to this card. */
    public void openCamera() {
        cameraView.setVisibility(VISIBLE);
        // Outside a FragmentActivity only the container is made visible and no camera is put in
        // it.
        if (getContext() instanceof FragmentActivity) {
            // replace() swaps out any camera already in the container, so calling openCamera twice
            // leaves one camera; commit() applies the change asynchronously.
            TakePictureCardCameraFragment fragment = new TakePictureCardCameraFragment();
            // The camera's events come back to this card through a CameraEventHandler built on it.
            fragment.cameraEventListener = new CameraEventHandler(this);
            ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction()
                    .replace(cameraView.getId(), fragment).commit();
        }
    }

    /** The camera app takes the picture instead of the card's camera. */
    public void onPictureRequested() {
        closeCamera();
    }

    public void closeCamera() {
        // The container is hidden even when the host is no FragmentActivity; the camera fragment,
        // if there is one, is found by the container id and removed.
        cameraView.setVisibility(GONE);
        if (getContext() instanceof FragmentActivity) {
            FragmentManager fragments = ((FragmentActivity) getContext()).getSupportFragmentManager();
            Fragment fragment = fragments.findFragmentById(cameraView.getId());
            if (fragment != null) {
                fragments.beginTransaction().remove(fragment).commit();
            }
        }
    }

    public void showPicturePreview() {
        // Without a URI the image is cleared, but the preview, Done and Cancel are still made
        // visible.
        previewView.setImageBitmap(photoUri == null ? null : ImageUtil.getImageFromUri(photoUri));
        previewView.setVisibility(VISIBLE);
        doneView.setVisibility(VISIBLE);
        cancelView.setVisibility(VISIBLE);
    }

    public void setPictureReady(boolean pictureReady) {
        this.pictureReady = pictureReady;
    }

    public void showShareWithCustomerView() {
        shareWithCustomerView.setVisibility(VISIBLE);
    }

    public boolean shouldBeSharedWithCustomer() {
        // Returns false while the box is hidden, even if it was ticked before refreshState hid it.
        return shareWithCustomerView.getVisibility() == VISIBLE && ((CheckBox) shareWithCustomerView).isChecked();
    }

    /** A picture that cannot be used is dropped and the camera offered again. */
    public void onPictureFailed() {
        clearPhoto();
        refreshState();
        ToastUtil.showToast(getContext(), R.string.failed_to_take_picture, Toast.LENGTH_SHORT);
    }

    public void clearPhoto() {
        // Setting photoUri to null is what makes refreshState take the camera path.
        photoUri = null;
        setPictureReady(false);
    }

    /** Without a picture the card offers the camera again. */
    public void refreshState() {
        // With a picture only the preview and its buttons are shown; the share box keeps whatever
        // visibility it had.
        if (photoUri != null) {
            showPicturePreview();
            return;
        }
        // The preview, share box, Done and Cancel are hidden first, so the camera returns without
        // the previous picture's controls.
        previewView.setVisibility(GONE);
        shareWithCustomerView.setVisibility(GONE);
        doneView.setVisibility(GONE);
        cancelView.setVisibility(GONE);
        openCamera();
    }

    /** Lets the driver pick the picture from the gallery instead. */
    public void onAddFromGalleryViewClick(@Nullable View view) {
        // Does nothing outside an Activity; inside one, asks for any image type through
        // ACTION_GET_CONTENT.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).startActivityForResult(
                    new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_CODE_GALLERY);
        }
    }
}
