package evlaria.content.polling;

/** Whether polling may run for the current user: authenticated and on shift. */
public interface PollingUserStateProvider {
    boolean isAuthenticated();

    boolean isOnShift();
}
