/*
 * Holds a chat participant's id and optional display name, which are read from and written to JSON
 * under "id" and "name".
 */
package evlaria.chat.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/** A chat participant: the driver or a dispatcher. */
public class ChatUser {
    public final long id;
    @Nullable
    public final String displayName;

    public ChatUser(long id, @Nullable String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public long getId() {
        return id;
    }

    @Nullable
    public String getDisplayName() {
        return displayName;
    }

    @NonNull
    public static ChatUser fromJson(@NonNull JSONObject json) {
        // A missing or JSON-null "name" becomes a null display name; a missing id reads as 0.
        return new ChatUser(json.optLong("id"), json.isNull("name") ? null : json.optString("name"));
    }

    @NonNull
    public JSONObject toJson() throws JSONException {
        // A null display name leaves out the "name" key, which fromJson reads back as a null name.
        return new JSONObject().put("id", id).put("name", displayName);
    }
}
