package evlaria.actions;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;

/**
 * Compresses the images taken at waypoints before they are uploaded.
 */
public final class ImageUtil {
    public static final int JPEG_QUALITY = 80;

    /** Uploaded images are at most this wide or high: the screen's longer side once init has run. */
    private static int maxUploadSide = 1280;

    private ImageUtil() {
    }

    public static void init(@NonNull Context context) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int longest = Math.max(metrics.widthPixels, metrics.heightPixels);
        if (longest > 0) {
            maxUploadSide = longest;
        }
    }

    /** The bitmap scaled down to the upload bound and compressed as JPEG. */
    @NonNull
    public static byte[] getBitmapCompressionBytes(@NonNull Bitmap bitmap) {
        Bitmap scaled = bitmap;
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > maxUploadSide) {
            float ratio = (float) maxUploadSide / longest;
            scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio),
                    Math.round(bitmap.getHeight() * ratio), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return out.toByteArray();
    }
}
