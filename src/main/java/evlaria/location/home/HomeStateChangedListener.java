package evlaria.location.home;

/** Told when the driver arrives at a home base or leaves the last one. */
public interface HomeStateChangedListener {
    void onGotHome();

    void onLeftHome();
}
