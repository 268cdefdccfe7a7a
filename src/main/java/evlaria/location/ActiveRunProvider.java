package evlaria.location;

/** Whether the driver has a run (a group of tasks driven together) going. */
public interface ActiveRunProvider {
    boolean hasActiveRun();
}
