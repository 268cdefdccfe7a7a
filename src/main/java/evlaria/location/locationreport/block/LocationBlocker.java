/*
 * Answers whether location reports are held back, which is exactly whether the home-base geofence
 * manager says the driver is at home. It remembers the last answer, so only a change between two
 * calls emits an analytics event.
 */
package evlaria.location.locationreport.block;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.location.home.HomeBaseGeofenceManager;
import evlaria.reporting.EventReporter;

import java.util.Collections;

/**
 * Holds back location reports while the driver is at a home base; the app's analytics are told
 * when reports are held back and when they resume.
 */
public class LocationBlocker {
    public static final String EVENT_REPORTS_BLOCKED = "location_reports_blocked";
    public static final String EVENT_REPORTS_RESUMED = "location_reports_resumed";

    @NonNull
    public final HomeBaseGeofenceManager homeBaseGeofenceManager;
    @Nullable
    public volatile EventReporter eventReporter;
    private boolean blocked;

    public LocationBlocker(@NonNull HomeBaseGeofenceManager homeBaseGeofenceManager) {
        this.homeBaseGeofenceManager = homeBaseGeofenceManager;
    }

    public void setEventReporter(@Nullable EventReporter eventReporter) {
        this.eventReporter = eventReporter;
    }

    /**
     * Synchronized so the comparison and the update of blocked happen together, and each change
     * emits one event. Because blocked starts false, the first call at home emits the blocked
     * event and the first call away emits nothing. With no reporter set, the change is still
     * recorded and its event is never sent.
     */
    public synchronized boolean isBlocked() {
        boolean atHome = homeBaseGeofenceManager.isAtHome();
        EventReporter reporter = eventReporter;
        if (atHome != blocked && reporter != null) {
            reporter.reportEvent(atHome ? EVENT_REPORTS_BLOCKED : EVENT_REPORTS_RESUMED, Collections.emptyMap());
        }
        blocked = atHome;
        return atHome;
    }
}
