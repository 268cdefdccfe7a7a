package evlaria.location.home;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import evlaria.location.geofence.BringgGeofence;
import evlaria.logging.BringgLog;
import evlaria.models.Coordinates;
import evlaria.models.Home;
import evlaria.providers.ConfigProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Follows the driver's state at the configured home bases from the location fixes, and tells the
 * listener when the driver gets home or leaves home.
 */
public class HomeBaseGeofenceManager {
    public static final String TAG = "HomeBaseGeofenceManager";
    /** The radius of a home without a polygon or a safe radius of its own. */
    public static final int DEFAULT_HOME_RADIUS_METERS = 150;
    public static final String HOME_GEOFENCE_ID_PREFIX = "home_";

    @NonNull
    public final ConfigProvider configProvider;
    public final MutableLiveData<Map<Home, HomeStateData>> homeStates = new MutableLiveData<>(new LinkedHashMap<>());
    @Nullable
    public HomeStateChangedListener homeStateChangedListener;
    private final Map<Home, HomeStateData> states = new LinkedHashMap<>();

    public HomeBaseGeofenceManager(@NonNull ConfigProvider configProvider) {
        this.configProvider = configProvider;
    }

    public void setHomeStateChangedListener(@Nullable HomeStateChangedListener listener) {
        this.homeStateChangedListener = listener;
    }

    @NonNull
    public LiveData<Map<Home, HomeStateData>> getHomeStates() {
        return homeStates;
    }

    /** Updates each home's state from the fix; a change of being at some home reaches the listener. */
    public void onLocation(@NonNull Location location) {
        List<Home> homes = configProvider.getConfiguration().getHomes();
        boolean wasAtHome;
        boolean isAtHome = false;
        synchronized (states) {
            wasAtHome = isAtHome(states);
            boolean known = !states.isEmpty();
            long now = System.currentTimeMillis();
            Map<Home, HomeStateData> updated = new LinkedHashMap<>();
            for (Home home : homes) {
                HomeState state = isInHome(home, location.getLatitude(), location.getLongitude()) ? HomeState.AT_HOME : HomeState.AWAY;
                HomeStateData previous = states.get(home);
                updated.put(home, previous != null && previous.homeState == state ? previous : new HomeStateData(state, now));
                isAtHome |= state == HomeState.AT_HOME;
            }
            states.clear();
            states.putAll(updated);
            homeStates.postValue(new LinkedHashMap<>(updated));
            if (!known && !isAtHome) {
                // A first fix away from home is no departure.
                return;
            }
        }
        HomeStateChangedListener listener = homeStateChangedListener;
        if (listener == null || wasAtHome == isAtHome) {
            return;
        }
        BringgLog.info(TAG, isAtHome ? "got home" : "left home");
        if (isAtHome) {
            listener.onGotHome();
        } else {
            listener.onLeftHome();
        }
    }

    /** Whether the last fix was at one of the homes. */
    public boolean isAtHome() {
        synchronized (states) {
            return isAtHome(states);
        }
    }

    public void clearHomeState() {
        synchronized (states) {
            states.clear();
        }
        homeStates.postValue(new LinkedHashMap<>());
    }

    public boolean isHomeCoordinates(@NonNull List<Home> homes, double latitude, double longitude) {
        for (Home home : homes) {
            if (isInHome(home, latitude, longitude)) {
                return true;
            }
        }
        return false;
    }

    /** A circle around each valid home, for the geofences registered with the shift. */
    @NonNull
    public List<BringgGeofence> getHomeGeofences() {
        List<BringgGeofence> geofences = new ArrayList<>();
        for (Home home : configProvider.getConfiguration().getHomes()) {
            if (home.isValid()) {
                geofences.add(new BringgGeofence(HOME_GEOFENCE_ID_PREFIX + home.getId(), 0, 0, home.getLat(), home.getLng(), radius(home)));
            }
        }
        return geofences;
    }

    private static boolean isAtHome(@NonNull Map<Home, HomeStateData> states) {
        for (HomeStateData data : states.values()) {
            if (data.homeState == HomeState.AT_HOME) {
                return true;
            }
        }
        return false;
    }

    private static int radius(@NonNull Home home) {
        return home.getSafePolygonRadius() > 0 ? home.getSafePolygonRadius() : DEFAULT_HOME_RADIUS_METERS;
    }

    private static boolean isInHome(@NonNull Home home, double latitude, double longitude) {
        if (home.isPolygonEnabled()) {
            for (List<Coordinates> polygon : home.getPolygonList()) {
                if (contains(polygon, latitude, longitude)) {
                    return true;
                }
            }
            return false;
        }
        if (!home.isValid()) {
            return false;
        }
        float[] distance = new float[1];
        Location.distanceBetween(home.getLat(), home.getLng(), latitude, longitude, distance);
        return distance[0] <= radius(home);
    }

    /** Ray casting over the polygon's corners. */
    private static boolean contains(@NonNull List<Coordinates> polygon, double latitude, double longitude) {
        boolean inside = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            Coordinates a = polygon.get(i);
            Coordinates b = polygon.get(j);
            if ((a.getLat() > latitude) != (b.getLat() > latitude)
                    && longitude < (b.getLng() - a.getLng()) * (latitude - a.getLat()) / (b.getLat() - a.getLat()) + a.getLng()) {
                inside = !inside;
            }
        }
        return inside;
    }
}
