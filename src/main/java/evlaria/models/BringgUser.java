package evlaria.models;

/** The logged-in driver as the app observes it. */
public interface BringgUser {
    long getId();
}
