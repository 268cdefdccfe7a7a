package evlaria.connection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.models.User;

/** Told when the session's credentials are set (login, restore, token refresh) or cleared. */
public interface CredentialChangeListener {
    void onCredentialsUpdated(@NonNull String region, @Nullable User user, @Nullable String accessToken, @Nullable String refreshToken);

    void onCredentialsCleared();
}
