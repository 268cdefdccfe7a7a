package evlaria.location.regiondetection;

/** Given by the host app: closes the driver's run when the driver is back at a home base. */
public interface RunClosingInteractor {
}
