/*
 * Gives the current user, or null when no user is available.
 */
package evlaria.providers;

import androidx.annotation.Nullable;

import evlaria.models.User;

public interface LocalUserProvider {
    @Nullable
    User getCurrentUser();
}
