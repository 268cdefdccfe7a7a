/*
 * Maps the server's numeric action rule to a constant by a linear scan of values(). An unknown id,
 * such as 9 or -1, gives DEFAULT_FROM_CONFIGURATION, the same constant TaskActionsParser uses when
 * the "rule" key is missing.
 */
package evlaria.models.enums;

import androidx.annotation.NonNull;

/**
 * When a waypoint action may be taken.
 */
public enum ActionRule {
    UN_ALLOWED(0),
    ALLOWED(1),
    BEFORE_START_TASK(2),
    MANDATORY_BEFORE_START_TASK(3),
    MANDATORY_AFTER_CHECK_IN(4),
    MANDATORY_BEFORE_CHECKOUT(5),
    AUTO_ON_CHECKOUT(6),
    DEFAULT_FROM_CONFIGURATION(7),
    USE_RULE_FACTORY(8);

    private final int id;

    ActionRule(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * An unknown id gives DEFAULT_FROM_CONFIGURATION.
     */
    @NonNull
    public static ActionRule getById(int id) {
        for (ActionRule rule : values()) {
            if (rule.id == id) {
                return rule;
            }
        }
        return DEFAULT_FROM_CONFIGURATION;
    }
}
