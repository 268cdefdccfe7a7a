package evlaria.shift;

/** Told how an end-shift request sent through the request queue came out. */
public interface OnShiftEndListener {
    void onEndShiftApproved();

    void onWaitingForEndShiftResponse();
}
