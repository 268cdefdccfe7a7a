/*
 * Hands out the SecuredStorage instance, which getStorage declares never null.
 */
package evlaria.storage.db;

import androidx.annotation.NonNull;

public interface SecuredStorageProvider {
    @NonNull
    SecuredStorage getStorage();
}
