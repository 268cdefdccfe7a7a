package evlaria.models.enums;

import androidx.annotation.NonNull;

/** An image taken at a waypoint: where it is uploaded under the task, and its form field. */
public enum ImageType {
    PHOTO("/taken_photo", "photo"),
    SIGNATURE("/signature", "signature");

    @NonNull
    private final String pathPostfix;
    @NonNull
    private final String paramName;

    ImageType(@NonNull String pathPostfix, @NonNull String paramName) {
        this.pathPostfix = pathPostfix;
        this.paramName = paramName;
    }

    @NonNull
    public String getPathPostfix() {
        return pathPostfix;
    }

    @NonNull
    public String getParamName() {
        return paramName;
    }
}
