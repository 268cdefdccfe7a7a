package evlaria.shift;

/** Checks what must be settled before a shift may start; the app's start-shift screen asks it. */
public interface ShiftPreconditionsChecker {
}
