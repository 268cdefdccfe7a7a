/*
 * Implements KeyValueStorage over one private SharedPreferences file named after the package,
 * wrapped in SharedPreferencesWrapper. Each save or remove opens an editor for a single change and
 * commits it with apply, while clearWithExclusions gathers all its removals into one editor.
 */
package evlaria.storage.kvs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * The key-value store over the app's default shared preferences. Writes are applied at once in
 * memory and persisted in the background.
 */
public class BringgKeyValueStorage implements KeyValueStorage {
    @NonNull
    public final SharedPreferencesWrapper sharedPreferences;
    @NonNull
    public final Executor mainThread;

    public BringgKeyValueStorage(@NonNull Context context, @NonNull Executor mainThread) {
        // The package name plus "_preferences" in private mode is the file Android's default
        // shared preferences use, so values here are shared with code reading those.
        this.sharedPreferences = new SharedPreferencesWrapper(
                context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE));
        this.mainThread = mainThread;
    }

    @Override
    public void save(@NonNull String key, @NonNull String value) {
        // apply updates the in-memory values at once and writes to disk later without reporting a
        // failure, so a read right after a save sees the new value.
        sharedPreferences.edit().putString(key, value).apply();
    }

    @Override
    public void save(@NonNull String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }

    @Override
    public void save(@NonNull String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    @NonNull
    @Override
    public String getString(@NonNull String key) {
        String value = sharedPreferences.getString(key, "");
        // The null check makes the @NonNull contract hold even if the preferences return null.
        return value == null ? "" : value;
    }

    @Override
    public long getLong(@NonNull String key) {
        // A missing key reads as 0, so a stored 0 cannot be told apart from an absent key.
        return sharedPreferences.getLong(key, 0L);
    }

    @Override
    public boolean getBoolean(@NonNull String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    @Override
    public void remove(@NonNull String key) {
        sharedPreferences.edit().remove(key).apply();
    }

    @Override
    public void clearWithExclusions(@NonNull String... keysToKeep) {
        Set<String> kept = new HashSet<>(Arrays.asList(keysToKeep));
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Walks the keys present now and removes each one not kept. For keys a, b, c with
        // keysToKeep b, a and c are removed, and a kept key that does not exist is ignored.
        for (String key : sharedPreferences.getAll().keySet()) {
            if (!kept.contains(key)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
