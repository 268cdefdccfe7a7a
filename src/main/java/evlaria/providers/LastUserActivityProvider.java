package evlaria.providers;

/** The driver's last confident activity, the level of confidence in the current one and when it changed. */
public interface LastUserActivityProvider {
    int getCurrentUserActivity();

    int getCurrentUserActivityType();

    int getCurrentActivityConfidenceLevel();

    long getLastTimeActivityChanged();
}
