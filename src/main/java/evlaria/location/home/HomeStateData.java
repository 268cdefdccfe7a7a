package evlaria.location.home;

import androidx.annotation.NonNull;

/** A home base's state and when it took it. */
public class HomeStateData {
    @NonNull
    public final HomeState homeState;
    public final long changedAt;

    public HomeStateData(@NonNull HomeState homeState, long changedAt) {
        this.homeState = homeState;
        this.changedAt = changedAt;
    }

    @NonNull
    public HomeState getHomeState() {
        return homeState;
    }
}
