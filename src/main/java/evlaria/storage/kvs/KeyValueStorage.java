package evlaria.storage.kvs;

import androidx.annotation.NonNull;

/** The SDK's persistent key-value store. A missing key reads as "", 0 or the given default. */
public interface KeyValueStorage {
    void save(@NonNull String key, @NonNull String value);

    void save(@NonNull String key, long value);

    void save(@NonNull String key, boolean value);

    @NonNull
    String getString(@NonNull String key);

    long getLong(@NonNull String key);

    boolean getBoolean(@NonNull String key, boolean defaultValue);

    void remove(@NonNull String key);

    /** Removes every key except the given ones. */
    void clearWithExclusions(@NonNull String... keysToKeep);
}
