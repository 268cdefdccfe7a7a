package com.galvoria.client.ui.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.galvoria.client.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import evlaria.logging.BringgLog;

/** A screen with the app's drawer, whose header shows the driver's photo. */
public abstract class DrawerActivity extends TaskOverlayActivity {
    public DrawerHeader drawerHeader;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        drawerHeader = new DrawerHeader(findViewById(R.id.drawer_driver_image));
    }

    public static final class DrawerHeader {
        @Nullable
        public final ImageView driverImage;
        @Nullable
        public String imageUrl;

        public DrawerHeader(@Nullable ImageView driverImage) {
            this.driverImage = driverImage;
        }

        /** Downloads the photo off the main thread and shows it. */
        public void loadDriverImage(@Nullable String url) {
            imageUrl = url;
            if (url == null || driverImage == null) {
                return;
            }
            new Thread(() -> {
                try (InputStream in = new URL(url).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    driverImage.post(() -> driverImage.setImageBitmap(bitmap));
                } catch (IOException e) {
                    BringgLog.warn("DrawerActivity", "driver image not loaded, url=" + url);
                }
            }).start();
        }
    }
}
