package evlaria.util;

import android.location.Location;

import androidx.annotation.Nullable;

public final class LocationUtil {

    private LocationUtil() {
    }

    /**
     * A coordinate is valid when it is set (not null, NaN or 0) and within [-180, 180].
     */
    public static boolean isValidCoordinate(@Nullable Double coordinate) {
        return coordinate != null && !coordinate.isNaN() && coordinate != 0
                && coordinate >= -180 && coordinate <= 180;
    }

    /**
     * Distance in meters.
     */
    public static float distanceBetween(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }
}
