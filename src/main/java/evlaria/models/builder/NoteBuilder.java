package evlaria.models.builder;

import androidx.annotation.NonNull;

import evlaria.models.NoteData;
import evlaria.models.enums.NoteType;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds notes from the server's answers. */
public final class NoteBuilder {

    private NoteBuilder() {
    }

    /** A form note: the server's "form" object, its "values" becoming the note text. */
    @NonNull
    public static NoteData createNoteData(@NonNull JSONObject form, long userId) {
        JSONObject json = form;
        JSONObject values = form.optJSONObject("values");
        if (values != null) {
            try {
                json = new JSONObject(form.toString()).put("note", values.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return new NoteData(json, NoteType.FORM, userId);
    }
}
