/*
 * Adds the drawer's header and arrow to a screen and lets the driver change the photo in the
 * header. onContentChanged looks up the header and arrow each time a layout is set, and a tap on
 * the photo starts pickProfileImage. That method registers a local receiver and opens the system
 * picker; onActivityResult decodes the chosen picture and broadcasts it to that receiver. A layout
 * with the floating inventory card gets that card bound to the driver's floating items once the
 * screen is created.
 */
package com.galvoria.client.ui.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvoria.client.R;
import com.galvoria.client.databinding.LayoutPendingFloatingInventoryBinding;
import com.galvoria.client.logging.ActionMonitor;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import app.callbacks2.MultiTargetObserver;
import evlaria.logging.BringgLog;

/** A screen with the app's drawer, whose header shows the driver's photo. */
public abstract class DrawerActivity extends TaskOverlayActivity {
    public static final String ACTION_PROFILE_IMAGE = "profile_image";
    /**
     * onActivityResult matches this code to tell the profile picker's result from others, which go
     * to the superclass unchanged.
     */
    public static final int REQUEST_CODE_PROFILE_IMAGE = 7301;
    public static final int REQUEST_CODE_ROUTE = 7302;
    public final ActionMonitor actionMonitor = ActionMonitor.getInstance();
    public DrawerHeader drawerHeader;
    /** Kept while the toggle is not there yet, and given to it once it is. */
    public boolean drawerEnabled = true;
    @Nullable
    public ImageView drawerArrow;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer is tied to this screen's lifecycle, so it gets no more updates once the
        // screen is destroyed.
        getApp().drawerEnabled.observe(this, new MultiTargetObserver(this));
    }

    /** A screen whose layout has the floating inventory card shows it while the driver holds floating items. */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // findViewById returns null when the layout has no such card, so the observation is set up
        // only for layouts that have it.
        View pendingFloatingInventory = findViewById(R.id.pending_floating_inventory);
        if (pendingFloatingInventory != null) {
            getApp().getSDKClientInstance().getFloatingInventoryData().itemsLiveData.observe(this,
                    new MultiTargetObserver(LayoutPendingFloatingInventoryBinding.bind(pendingFloatingInventory)));
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs after every setContentView, so the header and arrow are looked up again in the new
        // layout; either may be absent, hence the null checks.
        drawerHeader = new DrawerHeader(findViewById(R.id.drawer_driver_image));
        if (drawerHeader.driverImage != null) {
            drawerHeader.driverImage.setOnClickListener(v -> pickProfileImage());
        }
        drawerArrow = findViewById(R.id.drawer_arrow);
        if (drawerArrow != null) {
            drawerArrow.setImageDrawable(new DrawerArrowDrawable(this));
            // The arrow takes the enabled state last kept in drawerEnabled.
            drawerArrow.setEnabled(drawerEnabled);
        }
    }

    /** The driver picks a new photo; ProfileImageReceiver shows and uploads it when it comes. */
    public void pickProfileImage() {
        // The receiver is registered before the picker opens, so it is in place when
        // onActivityResult broadcasts the picture.
        LocalBroadcastManager.getInstance(this).registerReceiver(new ProfileImageReceiver(this), new IntentFilter(ACTION_PROFILE_IMAGE));
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_CODE_PROFILE_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode != REQUEST_CODE_PROFILE_IMAGE) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        Bitmap bitmap = null;
        // A cancelled pick, or one with no data or no URI, leaves bitmap null; so does a stream
        // BitmapFactory cannot decode.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                BringgLog.warn("DrawerActivity", "picked image not read, uri=" + data.getData());
            }
        }
        // Sent even when bitmap is null, so the receiver hears of every pick, including cancelled
        // and failed ones.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_PROFILE_IMAGE).putExtra("bitmap", bitmap));
    }

    public static final class DrawerHeader {
        @Nullable
        public final ImageView driverImage;

        public DrawerHeader(@Nullable ImageView driverImage) {
            this.driverImage = driverImage;
        }

        public void loadDriverImage(@NonNull Bitmap bitmap) {
            if (driverImage != null) {
                driverImage.setImageBitmap(bitmap);
            }
        }

        /** Downloads the photo off the main thread and shows it. */
        public void loadDriverImage(@Nullable String url) {
            if (url == null || driverImage == null) {
                return;
            }
            // The download runs on its own thread because Android forbids network reads on the
            // main thread; the decoded bitmap, which is null when undecodable, is posted back to
            // the view and set on the main thread.
            new Thread(() -> {
                try (InputStream in = new URL(url).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    driverImage.post(() -> driverImage.setImageBitmap(bitmap));
                } catch (IOException e) {
                    // A failed download leaves the current image as it is.
                    BringgLog.warn("DrawerActivity", "driver image not loaded, url=" + url);
                }
            }).start();
        }
    }
}
