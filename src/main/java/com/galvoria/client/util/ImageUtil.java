package com.galvoria.client.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvoria.client.controllers.BringgApp;

import evlaria.logging.BringgLog;

import java.io.File;
import java.io.InputStream;

/** Reads the pictures the driver takes or picks. */
public final class ImageUtil {
    private static final String TAG = "ImageUtil";

    private ImageUtil() {
    }

    /** The decoded picture, or null when the uri cannot be read as an image. */
    @Nullable
    public static Bitmap getImageFromUri(@NonNull Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath() != null && new File(uri.getPath()).isFile() ? BitmapFactory.decodeFile(uri.getPath()) : null;
        }
        try (InputStream in = BringgApp.getInstance().getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            BringgLog.error(TAG, "can't read image " + uri + ": " + e);
            return null;
        }
    }
}
