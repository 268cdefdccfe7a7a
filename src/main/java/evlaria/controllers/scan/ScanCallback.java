package evlaria.controllers.scan;

import evlaria.content.ResultCallback;

/** Receives the outcome of a waypoint scan on the main thread. */
public interface ScanCallback extends ResultCallback<WaypointScanResult> {
}
