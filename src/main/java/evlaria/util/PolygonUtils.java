/*
 * Turns the server's JSON polygon list into lists of Coordinates, keeping the order of the
 * polygons and of the points within each.
 */
package evlaria.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.models.Coordinates;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PolygonUtils {

    private PolygonUtils() {
    }

    /**
     * Reads an array of polygons, each an array of {"lat","lng"} points. A null array gives an
     * empty list.
     */
    @NonNull
    public static List<List<Coordinates>> generatePolygonList(@Nullable JSONArray polygons) {
        List<List<Coordinates>> result = new ArrayList<>();
        if (polygons == null) {
            return result;
        }
        for (int i = 0; i < polygons.length(); i++) {
            // An item that is not an array is skipped, so the result can hold fewer polygons than
            // the input.
            JSONArray points = polygons.optJSONArray(i);
            if (points == null) {
                continue;
            }
            List<Coordinates> polygon = new ArrayList<>(points.length());
            for (int j = 0; j < points.length(); j++) {
                JSONObject point = points.optJSONObject(j);
                // Points that aren't objects are dropped. An object missing lat or lng still
                // yields a point, because optDouble gives NaN for it.
                if (point != null) {
                    polygon.add(new Coordinates(point.optDouble("lat"), point.optDouble("lng")));
                }
            }
            // A polygon whose points were all dropped is still added, as an empty list.
            result.add(polygon);
        }
        return result;
    }
}
