package evlaria.account;

/** The app's listener for the end of a session: a logout, or the server refusing the session. */
public interface LoginStateListener {
    void onLoggedOut();

    void onAuthenticationError();
}
