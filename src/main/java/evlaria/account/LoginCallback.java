/*
 * Receives a login's outcome: either the logged-in user or a LoginError.
 */
package evlaria.account;

import androidx.annotation.NonNull;

import evlaria.models.User;

public interface LoginCallback {
    void onLoginSuccess(@NonNull User user);

    void onLoginFailed(@NonNull LoginError error);
}
