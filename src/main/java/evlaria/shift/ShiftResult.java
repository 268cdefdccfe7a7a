/*
 * Parses a shift answer into a Shift and a list of Achievements. A null json, a missing shift or a
 * missing achievements array falls back to a default Shift or an empty list rather than failing.
 */
package evlaria.shift;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A shift answer: the shift under "shift" (an empty, off shift when there is none) and the
 * "achievements".
 */
public class ShiftResult {

    @NonNull
    public final Shift shift;
    @NonNull
    public final List<Achievement> achievements = new ArrayList<>();

    public ShiftResult(@Nullable JSONObject json) {
        JSONObject shiftJson = json == null ? null : json.optJSONObject("shift");
        // The no-argument Shift is used when "shift" is absent, so callers always get a non-null
        // shift.
        shift = shiftJson == null ? new Shift() : new Shift(shiftJson);
        JSONArray achievementsJson = json == null ? null : json.optJSONArray("achievements");
        if (achievementsJson != null) {
            for (int i = 0; i < achievementsJson.length(); i++) {
                JSONObject achievement = achievementsJson.optJSONObject(i);
                if (achievement != null) {
                    achievements.add(new Achievement(achievement));
                }
            }
        }
    }
}
