package evlaria.providers;

/** Given by the host app: the waypoint the driver is at, for parking reports. */
public interface LocationWaypointProvider {
}
