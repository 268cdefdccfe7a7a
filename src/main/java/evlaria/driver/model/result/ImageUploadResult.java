package evlaria.driver.model.result;

import androidx.annotation.NonNull;

/** The outcome of uploading an image: its url on the server, or the failure. */
public abstract class ImageUploadResult {
    private ImageUploadResult() {
    }

    public static final class Success extends ImageUploadResult {
        @NonNull
        private final String imageUrl;

        public Success(@NonNull String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @NonNull
        public String getImageUrl() {
            return imageUrl;
        }
    }

    public static final class Failure extends ImageUploadResult {
    }
}
