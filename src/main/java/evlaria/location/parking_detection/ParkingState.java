/*
 * The three parking states; UNKNOWN until a first change is set.
 */
package evlaria.location.parking_detection;

public enum ParkingState {
    UNKNOWN,
    DRIVING,
    PARKED
}
