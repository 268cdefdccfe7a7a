package evlaria.shift;

import androidx.annotation.NonNull;

import evlaria.models.enums.DriverActionRule;

/**
 * The shift state driver actions are reported against.
 */
public interface ShiftStatusProvider {

    boolean isWaitingForEndShiftResponse();

    /**
     * The shift a rule's actions belong to: the pending shift before a start, the current shift
     * before an end.
     */
    long getShiftIdByRule(@NonNull DriverActionRule rule);
}
