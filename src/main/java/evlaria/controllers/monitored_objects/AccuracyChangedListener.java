package evlaria.controllers.monitored_objects;

/** Told when the accuracy of the location fixes moves to another level. */
public interface AccuracyChangedListener {
    void onAccuracyLevelChanged(int accuracyStatus);
}
