package evlaria.models.enums;

import androidx.annotation.Nullable;

/**
 * When the driver is asked for configured actions: before starting or before ending a shift.
 */
public enum DriverActionRule {
    BEFORE_START_SHIFT("before_start_shift"),
    BEFORE_END_SHIFT("before_end_shift");

    private final String serverName;

    DriverActionRule(String serverName) {
        this.serverName = serverName;
    }

    /**
     * Null for an unknown name.
     */
    @Nullable
    public static DriverActionRule getByName(@Nullable String name) {
        for (DriverActionRule rule : values()) {
            if (rule.serverName.equalsIgnoreCase(name)) {
                return rule;
            }
        }
        return null;
    }
}
