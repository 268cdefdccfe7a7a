/*
 * Holds the logged-in driver's id, name, email, phone and token in fields that cannot change after
 * construction. fromJson and toJson use the same keys, so a user written with toJson reads back
 * with fromJson. A missing id becomes 0, and the text fields fall back to null when their keys are
 * missing.
 */
package evlaria.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/** The logged-in driver with the token the server issued at login. */
public class User implements BringgUser {
    public final long id;
    @Nullable
    public final String name;
    @Nullable
    public final String email;
    @Nullable
    public final String phone;
    @Nullable
    public final String authenticationToken;

    public User(long id, @Nullable String name, @Nullable String email, @Nullable String phone,
                @Nullable String authenticationToken) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.authenticationToken = authenticationToken;
    }

    @Override
    public long getId() {
        return id;
    }

    @Nullable
    public String getAuthenticationToken() {
        return authenticationToken;
    }

    /** Reads the server's user object; its token is "authentication_token". */
    @NonNull
    public static User fromJson(@NonNull JSONObject json) {
        // Each text field is read with a null fallback, so a key the server leaves out stays null
        // instead of becoming an empty string.
        return new User(json.optLong("id"), json.optString("name", null), json.optString("email", null),
                json.optString("phone", null), json.optString("authentication_token", null));
    }

    @NonNull
    public JSONObject toJson() throws JSONException {
        // put with a null value removes the key in org.json, so a null field is left out of the
        // object instead of being written as JSON null.
        return new JSONObject().put("id", id).put("name", name).put("email", email).put("phone", phone)
                .put("authentication_token", authenticationToken);
    }

    @NonNull
    @Override
    public String toString() {
        // Prints only the id and name, never the email, phone or token.
        return "User{id=" + id + ", name=" + name + "}";
    }
}
