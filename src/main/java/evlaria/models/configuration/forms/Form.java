/*
 * Builds a form definition from a JSON object: a title, a button label and two field lists drawn
 * from the "fields" array. Each entry becomes a FormField carrying its array index, and its
 * control decides which lists it joins. The lists are fixed after construction, and hasLogo checks
 * the displayed list for a LOGO control.
 */
package evlaria.models.configuration.forms;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Form {

    @NonNull
    private final String buttonLabel;
    @NonNull
    private final List<FormField> dataFields;
    @NonNull
    private final List<FormField> viewableFields;
    @NonNull
    private final String title;

    public Form(@NonNull final JSONObject json) {
        // optString never returns null, so a missing key still meets the @NonNull contract.
        title = json.optString("title");
        buttonLabel = json.optString("button_label");
        final JSONArray fields = json.optJSONArray("fields");
        if (fields == null) {
            // Without a "fields" array, both getters return the same immutable empty list.
            viewableFields = dataFields = Collections.emptyList();
        } else {
            final int fieldsCount = fields.length();
            final ArrayList<FormField> dFields = new ArrayList<>(fieldsCount);
            final ArrayList<FormField> vFields = new ArrayList<>(fieldsCount);
            for (int i = 0; i < fieldsCount; i++) {
                // A non-object entry yields null here and is still passed on with its index.
                final JSONObject fieldData = fields.optJSONObject(i);
                final FormField field = new FormField(fieldData, i);
                // The two checks are independent, so one field may join both lists, either list or
                // neither.
                if (field.getControl() != FormFieldControl.UNKNOWN) {
                    vFields.add(field);
                }
                if (field.getControl().shouldBeIncludedInDataReport()) {
                    dFields.add(field);
                }
            }
            dataFields = Collections.unmodifiableList(dFields);
            viewableFields = Collections.unmodifiableList(vFields);
        }
    }

    @NonNull
    public String getButtonLabel() {
        return buttonLabel;
    }

    @NonNull
    public Collection<FormField> getDataFields() {
        return dataFields;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    @NonNull
    public Collection<FormField> getViewableFields() {
        return viewableFields;
    }

    public boolean hasLogo() {
        return viewableFields.stream().anyMatch(field -> field.getControl() == FormFieldControl.LOGO);
    }
}
