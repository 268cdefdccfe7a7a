/*
 * Stores and returns the user record; getUser may return null.
 */
package evlaria.storage.db;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.models.User;

/** The user's encrypted storage. */
public interface SecuredStorage {
    void updateUser(@NonNull User user);

    @Nullable
    User getUser();
}
