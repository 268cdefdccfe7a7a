package evlaria;

/** Told when the shift has ended. */
public interface OnShiftEndedEventListener {
    void onShiftEnded();
}
