package evlaria.location.regiondetection;

/** A region the SDK watches; its callback decides whether a transition of it is reported. */
public interface MonitoredRegion {
    interface OnRegionChangedCallback {
        void onRegionChanged();
    }
}
