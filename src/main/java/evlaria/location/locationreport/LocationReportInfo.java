package evlaria.location.locationreport;

/** When the last location was reported to the server. */
public interface LocationReportInfo {
    long getSecondsSinceLastLocationReport();
}
