package evlaria.storage.db.encrypt;

import android.content.Context;
import android.util.Base64;

import androidx.annotation.NonNull;

import evlaria.storage.kvs.KeyValueStorage;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

/**
 * Keeps one random database password per user, under the "KEY_STORE" key, which survives a
 * logout so the user's database can be opened again at the next login.
 */
public class DatabasePasswordProvider {
    static final String KEY_STORE = "KEY_STORE";

    @NonNull
    public final Context context;
    @NonNull
    public final KeyValueStorage keyValueStorage;
    private final SecureRandom random = new SecureRandom();

    public DatabasePasswordProvider(@NonNull Context context, @NonNull KeyValueStorage keyValueStorage) {
        this.context = context;
        this.keyValueStorage = keyValueStorage;
    }

    /** The stored password of the user, or "" when none is stored. */
    @NonNull
    public synchronized String getPassword(long userId) throws JSONException {
        return readStore().optString(String.valueOf(userId), "");
    }

    @NonNull
    public synchronized String createPassword(long userId) throws JSONException {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        String password = Base64.encodeToString(bytes, Base64.NO_WRAP);
        JSONObject store = readStore();
        store.put(String.valueOf(userId), password);
        keyValueStorage.save(KEY_STORE, store.toString());
        return password;
    }

    @NonNull
    private JSONObject readStore() throws JSONException {
        String stored = keyValueStorage.getString(KEY_STORE);
        return stored.isEmpty() ? new JSONObject() : new JSONObject(stored);
    }
}
