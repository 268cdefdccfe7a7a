/*
 * Told when the distance between consecutive fixes moves to another level.
 */
package evlaria.controllers.monitored_objects;

public interface DistanceChangedListener {
    void onDistanceLevelChanged(int distanceStatus);
}
