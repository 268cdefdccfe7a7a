/*
 * Reads one form field from its JSON object into fields that cannot change. A null object is read
 * as an empty one, so key and title become empty strings and control becomes UNKNOWN. The index is
 * stored beside them as given.
 */
package evlaria.models.configuration.forms;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * One field of a form.
 */
public class FormField {

    @NonNull
    private final String key;
    @NonNull
    private final String title;
    @NonNull
    private final FormFieldControl control;
    @NonNull
    private final FormFieldType type;
    private final int index;

    public FormField(@Nullable JSONObject json, int index) {
        JSONObject o = json != null ? json : new JSONObject();
        this.key = o.optString("key");
        this.title = o.optString("title");
        // getByName ignores case, so "Checkbox" gives CHECKBOX, and a missing "control" reads as
        // an empty string, which gives UNKNOWN.
        this.control = FormFieldControl.getByName(o.optString("control"));
        // A missing "type" is read as TEXT's id, so it resolves to TEXT.
        this.type = FormFieldType.getById(o.optInt("type", FormFieldType.TEXT.getId()));
        this.index = index;
    }

    @NonNull
    public String getKey() {
        return key;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    @NonNull
    public FormFieldControl getControl() {
        return control;
    }

    @NonNull
    public FormFieldType getType() {
        return type;
    }
}
