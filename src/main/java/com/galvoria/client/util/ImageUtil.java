package com.galvoria.client.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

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

    /** The camera app's request for a full-size picture, written to the uri when one is given. */
    @NonNull
    public static Intent getIntentForFullPicture(@Nullable Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        return uri == null ? intent : intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }
}
