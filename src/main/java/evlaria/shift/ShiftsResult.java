/*
 * Parses every entry of the required "shifts" array into a Shift. A missing array or a non-object
 * entry throws JSONException, so no partial list is returned.
 */
package evlaria.shift;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The shifts of a shift history answer, under "shifts". */
public class ShiftsResult {
    @NonNull
    public final List<Shift> shifts = new ArrayList<>();

    public ShiftsResult(@NonNull JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("shifts");
        for (int i = 0; i < array.length(); i++) {
            shifts.add(new Shift(array.getJSONObject(i)));
        }
    }

    @NonNull
    public List<Shift> getShifts() {
        return shifts;
    }
}
