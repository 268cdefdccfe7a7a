/*
 * Receives the whole LoginResponse; the receiver checks isSuccess itself.
 */
package evlaria.account;

import androidx.annotation.NonNull;

public interface LoginResultCallback {
    void onLoginResult(@NonNull LoginResponse loginResponse);
}
