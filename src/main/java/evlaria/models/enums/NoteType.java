package evlaria.models.enums;

import androidx.annotation.NonNull;

/**
 * Kind of a waypoint note, by the server's "type" id. An unknown id gives TEXT.
 */
public enum NoteType {
    TEXT(0),
    PHOTO(1),
    SIGNATURE(2),
    FORM(3);

    private final int id;

    NoteType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    @NonNull
    public static NoteType getById(int id) {
        for (NoteType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return TEXT;
    }
}
