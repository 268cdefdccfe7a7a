package evlaria.providers;

/** Turns addresses into coordinates for the app. */
public interface GeocodeProvider {
}
