package evlaria.location;

/**
 * Asks for the location request to be made again (for example after the HTTP layer saw a stale
 * location).
 */
public interface LocationManagerProvider {
    void updateLocationRequest();
}
