package evlaria.models.configuration;

/** When navigation to the next waypoint opens by itself. */
public enum AutoNavigationMode {
    DISABLED,
    ON_TASK_START
}
