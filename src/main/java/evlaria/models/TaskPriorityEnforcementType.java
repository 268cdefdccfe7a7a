package evlaria.models;

/**
 * What the account's priority rule does when the driver starts a task while one of higher
 * priority waits: only warn, or forbid the start.
 */
public enum TaskPriorityEnforcementType {
    WARN,
    ENFORCE;

    public boolean canStartAnyway() {
        return this == WARN;
    }
}
