package evlaria.storage.kvs;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/**
 * Holds the SDK's shared preferences file.
 */
public class SharedPreferencesWrapper {

    @NonNull
    public final SharedPreferences sharedPreferences;

    public SharedPreferencesWrapper(@NonNull SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    @NonNull
    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }
}
