package evlaria.location.activityDetection;

/** The id of the logged-in user. */
public interface UserProvider {
    long getUserId();
}
