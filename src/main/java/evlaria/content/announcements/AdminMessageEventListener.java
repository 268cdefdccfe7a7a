package evlaria.content.announcements;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/** Receives the messages dispatch sends over the realtime connection. */
public interface AdminMessageEventListener {

    void onNewAdminMessage(@NonNull JSONObject message);
}
