package evlaria.location.home;

/** Told when the driver enters or leaves a region that pauses or resumes the smart alerts. */
public interface RegionMonitor {
    short TRIGGER_HOME = 1;

    void onTriggerForEnterRegion(short trigger);

    void onTriggerForExitRegion(short trigger);
}
