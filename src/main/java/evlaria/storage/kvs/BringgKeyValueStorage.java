package evlaria.storage.kvs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * KeyValueStorage over the SDK's shared preferences. Writes are applied in memory at once and
 * written to disk in the background.
 */
public class BringgKeyValueStorage implements KeyValueStorage {

    static final String PREFERENCES_NAME = "sdk_key_value_storage";

    @NonNull
    private final SharedPreferencesWrapper sharedPreferencesManager;

    public BringgKeyValueStorage(@NonNull Context context, @NonNull Executor mainThread) {
        this.sharedPreferencesManager = new SharedPreferencesWrapper(
                context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE));
    }

    @NonNull
    public SharedPreferencesWrapper getSharedPreferencesManager() {
        return sharedPreferencesManager;
    }

    private SharedPreferences preferences() {
        return sharedPreferencesManager.getSharedPreferences();
    }

    @Override
    public void save(@NonNull String key, @Nullable String value) {
        preferences().edit().putString(key, value).apply();
    }

    @Override
    public void save(@NonNull String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }

    @Override
    public void save(@NonNull String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    @Nullable
    @Override
    public String getString(@NonNull String key) {
        return preferences().getString(key, null);
    }

    @Override
    public long getLong(@NonNull String key) {
        return preferences().getLong(key, 0);
    }

    @Override
    public boolean getBoolean(@NonNull String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    @Override
    public void remove(@NonNull String key) {
        preferences().edit().remove(key).apply();
    }

    @Override
    public void clearWithExclusions(@NonNull String... keysToKeep) {
        Set<String> keep = new HashSet<>(Arrays.asList(keysToKeep));
        SharedPreferences.Editor editor = preferences().edit();
        for (String key : preferences().getAll().keySet()) {
            if (!keep.contains(key)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
