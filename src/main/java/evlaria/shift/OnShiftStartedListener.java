package evlaria.shift;

/** Told once the shift-time work has started. */
public interface OnShiftStartedListener {
    void onShiftStarted();
}
