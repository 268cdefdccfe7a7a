/*
 * Implements SharedPreferences by forwarding every call unchanged to the wrapped instance, so it
 * can stand in wherever a SharedPreferences is expected. It adds no caching and no defaults of its
 * own: return values, nulls included, come straight from the delegate.
 */
package evlaria.storage.kvs;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.Set;

/** The app's shared preferences, handed to the settings and rating code as they are. */
public class SharedPreferencesWrapper implements SharedPreferences {
    @NonNull
    public final SharedPreferences preferences;

    public SharedPreferencesWrapper(@NonNull SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    @Nullable
    @Override
    public String getString(String key, @Nullable String defValue) {
        // The caller's default passes through untouched, so a null default can come back as null.
        return preferences.getString(key, defValue);
    }

    @Nullable
    @Override
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        return preferences.getStringSet(key, defValues);
    }

    @Override
    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        return preferences.contains(key);
    }

    @Override
    public Editor edit() {
        // Returns the delegate's own editor, so edits made through it commit straight to the
        // wrapped preferences.
        return preferences.edit();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        // The listener is registered on the delegate, so callbacks receive the delegate instance,
        // not this wrapper. The delegate holds listeners weakly, so the caller must keep a strong
        // reference.
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
