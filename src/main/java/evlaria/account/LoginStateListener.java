package evlaria.account;

import androidx.annotation.NonNull;

import evlaria.models.User;

/** The app's listener for the session: a login done, a logout, or the server refusing the session. */
public interface LoginStateListener {
    /** The login (or the restored session) is done and the SDK is ready. */
    default void onLoggedIn(@NonNull User user) {
    }

    void onLoggedOut();

    void onAuthenticationError();
}
