package evlaria.actions;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.logging.BringgLog;
import evlaria.models.enums.ImageType;
import evlaria.providers.ConfigProvider;
import evlaria.util.Executors;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps a copy of the photos and signatures taken at waypoints in the app's pictures folder, so an
 * image whose upload fails is not lost. Photos are not kept when the merchant has them deleted
 * from the device after upload.
 */
public class ImageStorage {
    private static final String TAG = "ImageStorage";

    @NonNull
    private final Context context;
    @NonNull
    private final ConfigProvider configProvider;
    @NonNull
    private final String folderName;
    @NonNull
    private final Executors executors;

    public ImageStorage(@NonNull Context context, @NonNull ConfigProvider configProvider, @NonNull String folderName,
                        @NonNull Executors executors) {
        this.context = context;
        this.configProvider = configProvider;
        this.folderName = folderName;
        this.executors = executors;
    }

    @NonNull
    public File getFolder() {
        File pictures = context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        return new File(pictures != null ? pictures : context.getFilesDir(), folderName);
    }

    /** Writes the image on the disk executor unless it is a photo the configuration deletes. */
    public void storeImageIfNeeded(@NonNull Bitmap bitmap, @NonNull ImageType imageType) {
        if (imageType == ImageType.PHOTO && configProvider.getConfiguration().isAutoDeletePhotosFromDevice()) {
            return;
        }
        final String name = imageType.getParamName() + "_" + System.currentTimeMillis() + ".jpg";
        executors.disk().execute(() -> storeImage(bitmap, name));
    }

    @Nullable
    File storeImage(@NonNull Bitmap bitmap, @NonNull String name) {
        File folder = getFolder();
        if (!folder.exists() && !folder.mkdirs()) {
            BringgLog.error(TAG, "can't create image folder " + folder);
            return null;
        }
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, ImageUtil.JPEG_QUALITY, out);
            return file;
        } catch (IOException e) {
            BringgLog.error(TAG, "failed storing image " + file + ", " + e);
            return null;
        }
    }
}
