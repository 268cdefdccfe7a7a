package evlaria.account;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import evlaria.driver.model.result.ImageUploadResult;

/** The driver's own account actions from the app's menus. */
public interface UserAccountActions {
    /** Uploads the driver's new profile picture; the result arrives once. */
    @NonNull
    LiveData<ImageUploadResult> addProfileImage(@NonNull Bitmap bitmap);
}
