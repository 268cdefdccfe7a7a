package evlaria.storage.kvs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Persistent key-value storage of the SDK. A missing key reads as 0, false or null.
 */
public interface KeyValueStorage {

    void save(@NonNull String key, @Nullable String value);

    void save(@NonNull String key, long value);

    void save(@NonNull String key, boolean value);

    @Nullable
    String getString(@NonNull String key);

    long getLong(@NonNull String key);

    boolean getBoolean(@NonNull String key, boolean defaultValue);

    void remove(@NonNull String key);

    /**
     * Removes every key except the given ones.
     */
    void clearWithExclusions(@NonNull String... keysToKeep);
}
