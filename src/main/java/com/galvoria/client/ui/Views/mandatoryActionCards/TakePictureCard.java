package com.galvoria.client.ui.Views.mandatoryActionCards;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvoria.client.R;

/**
 * The card of a take-picture action: a camera area while the driver shoots, then the preview of
 * the picture taken and the line that offers to share it with the customer.
 */
public class TakePictureCard extends BaseCardView {
    @Nullable
    public Uri photoUri;
    public boolean pictureReady;
    public final View cameraView;
    public final ImageView previewView;
    public final TextView shareWithCustomerView;

    public TakePictureCard(@NonNull Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        cameraView = new View(context);
        previewView = new ImageView(context);
        previewView.setVisibility(GONE);
        shareWithCustomerView = new TextView(context);
        shareWithCustomerView.setText(R.string.share_with_customer);
        shareWithCustomerView.setVisibility(GONE);
        content.addView(cameraView);
        content.addView(previewView);
        content.addView(shareWithCustomerView);
        addView(content);
    }

    public void closeCamera() {
        cameraView.setVisibility(GONE);
    }

    public void showPicturePreview() {
        previewView.setImageURI(photoUri);
        previewView.setVisibility(VISIBLE);
    }

    public void setPictureReady(boolean pictureReady) {
        this.pictureReady = pictureReady;
    }

    public void showShareWithCustomerView() {
        shareWithCustomerView.setVisibility(VISIBLE);
    }
}
