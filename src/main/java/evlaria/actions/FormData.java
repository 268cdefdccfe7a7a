package evlaria.actions;

import androidx.annotation.NonNull;

import evlaria.models.configuration.forms.FormField;

import java.util.LinkedHashMap;
import java.util.Map;

/** What the driver filled in a form: each data field with its text. */
public class FormData {
    @NonNull
    private final Map<FormField, String> values;

    public FormData(@NonNull Map<FormField, String> values) {
        this.values = new LinkedHashMap<>(values);
    }

    @NonNull
    public Map<FormField, String> getValues() {
        return values;
    }
}
