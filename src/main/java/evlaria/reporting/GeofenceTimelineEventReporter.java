package evlaria.reporting;

import androidx.annotation.NonNull;

import evlaria.controllers.AnalyticsController;
import evlaria.providers.ShiftStateProvider;

/** Reports to analytics how the driver's waypoint actions line up with the geofence events of the shift. */
public class GeofenceTimelineEventReporter {
    @NonNull
    public final AnalyticsController analyticsController;
    @NonNull
    public final ShiftStateProvider shiftStateProvider;

    public GeofenceTimelineEventReporter(@NonNull AnalyticsController analyticsController,
                                         @NonNull ShiftStateProvider shiftStateProvider) {
        this.analyticsController = analyticsController;
        this.shiftStateProvider = shiftStateProvider;
    }
}
