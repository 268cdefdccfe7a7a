package evlaria.models.enums;

import androidx.annotation.NonNull;

/** An image taken at a waypoint: where it is uploaded under the task, and its form field. */
public enum ImageType {
    PHOTO("/taken_photo", "photo", NoteType.PHOTO),
    SIGNATURE("/signature", "signature", NoteType.SIGNATURE);

    @NonNull
    private final String pathPostfix;
    @NonNull
    private final String paramName;
    @NonNull
    private final NoteType noteType;

    ImageType(@NonNull String pathPostfix, @NonNull String paramName, @NonNull NoteType noteType) {
        this.pathPostfix = pathPostfix;
        this.paramName = paramName;
        this.noteType = noteType;
    }

    /** The kind of note the uploaded image becomes. */
    @NonNull
    public NoteType getNoteType() {
        return noteType;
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
