/*
 * An immutable latitude/longitude pair with value equality, so two points with the same numbers
 * match in sets and maps and print as "[lat,lng]".
 */
package evlaria.models;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * One point of a polygon.
 */
public class Coordinates {

    private final double lat;
    private final double lng;

    public Coordinates(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Coordinates that = (Coordinates) o;
        // Double.compare is used instead of == so NaN equals itself and 0.0 differs from -0.0,
        // which agrees with the boxed-Double hashes used in hashCode.
        return Double.compare(that.lat, lat) == 0 && Double.compare(that.lng, lng) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(lat, lng);
    }

    @NonNull
    @Override
    public String toString() {
        return "[" + lat + "," + lng + "]";
    }
}
