/*
 * Maps the numeric ids 0 to 2 to value types; getById scans every constant and falls back to TEXT
 * for any other id instead of failing.
 */
package evlaria.models.configuration.forms;

import androidx.annotation.NonNull;

public enum FormFieldType {
    NUMBER(0),
    TEXT(1),
    BOOLEAN(2);

    private final int id;

    FormFieldType(final int id) {
        this.id = id;
    }

    @NonNull
    public static FormFieldType getById(final int id) {
        for (final FormFieldType t : values()) {
            if (t.id == id) {
                return t;
            }
        }
        return TEXT;
    }

    public int getId() {
        return id;
    }
}
