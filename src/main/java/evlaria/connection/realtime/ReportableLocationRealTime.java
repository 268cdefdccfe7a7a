package evlaria.connection.realtime;

import androidx.annotation.NonNull;

import evlaria.models.LocationReportData;

/** The realtime connection's state, and locations sent over it while it is up. */
public interface ReportableLocationRealTime {
    boolean isConnected();

    boolean isSubscribed();

    long getLastEventTime();

    void reportLocation(@NonNull LocationReportData locationReportData);
}
