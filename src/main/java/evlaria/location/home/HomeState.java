package evlaria.location.home;

/** Where the driver is with respect to a home base. */
public enum HomeState {
    UNKNOWN,
    AT_HOME,
    AWAY
}
