package evlaria.location.beacon;

/** How near a heard beacon seems, by its estimated distance. */
public enum BeaconDistance {
    IMMEDIATE,
    NEAR,
    FAR;

    public static BeaconDistance of(double meters) {
        return meters < 0.5 ? IMMEDIATE : meters < 3 ? NEAR : FAR;
    }
}
