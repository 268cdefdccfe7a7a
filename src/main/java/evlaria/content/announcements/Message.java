/*
 * Reads a message's four fields from JSON and writes the same four back under the same keys, so a
 * message round-trips through the database unchanged.
 */
package evlaria.content.announcements;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/** A message dispatch sent to the driver. */
public class Message {
    private final long id;
    @NonNull
    private final String title;
    @NonNull
    private final String text;
    @NonNull
    private final String createdAt;

    /** Reads "id", "title", "message" and "created_at". */
    public Message(@NonNull JSONObject json) {
        // Missing fields become 0 or the empty string. For example, a message without "id" gets id
        // 0.
        id = json.optLong("id");
        title = json.optString("title");
        text = json.optString("message");
        createdAt = json.optString("created_at");
    }

    public long getId() {
        return id;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    @NonNull
    public String getText() {
        return text;
    }

    @NonNull
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", id).put("title", title).put("message", text).put("created_at", createdAt);
    }
}
