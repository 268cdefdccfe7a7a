package evlaria.controllers.monitored_objects;

/**
 * The battery level in percent and whether it charges.
 */
public class BatteryState {

    /**
     * Android's own low-battery warning level.
     */
    public static final int LOW_LEVEL = 15;

    private final int level;
    private final boolean charging;

    public BatteryState(int level, boolean charging) {
        this.level = level;
        this.charging = charging;
    }

    public int getLevel() {
        return level;
    }

    public boolean isCharging() {
        return charging;
    }

    public boolean isLow() {
        return !charging && level <= LOW_LEVEL;
    }
}
