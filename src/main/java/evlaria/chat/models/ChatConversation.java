package evlaria.chat.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.util.SortDirection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * A conversation between the driver and dispatch, of a task (taskId) or general (taskId 0). Two
 * conversations are equal when their ids are, so a conversation can key a map while its last
 * message changes.
 */
public class ChatConversation {
    public final long id;
    public final long taskId;
    @Nullable
    public final String title;
    @NonNull
    public final List<ChatUser> participants;
    @Nullable
    public ChatMessage lastMessage;
    public int unreadCount;

    public ChatConversation(long id, long taskId, @Nullable String title, @NonNull List<ChatUser> participants) {
        this.id = id;
        this.taskId = taskId;
        this.title = title;
        this.participants = participants;
    }

    public long getId() {
        return id;
    }

    public long getTaskId() {
        return taskId;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public ChatMessage getLastMessage() {
        return lastMessage;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /** More than the driver and one dispatcher take part. */
    public boolean isGroupConversation() {
        return participants.size() > 2;
    }

    /** By the time of the last message; conversations without messages come last when descending. */
    @NonNull
    public static List<ChatConversation> sortConversations(@NonNull Collection<ChatConversation> conversations,
                                                           @NonNull SortDirection direction) {
        List<ChatConversation> sorted = new ArrayList<>(conversations);
        Comparator<ChatConversation> byTime = Comparator.comparing(
                c -> c.lastMessage == null ? new Date(0) : c.lastMessage.getCreatedAt());
        sorted.sort(direction == SortDirection.ASCENDING ? byTime : byTime.reversed());
        return sorted;
    }

    /** A conversation as the server and the store keep it: "id", "task_id", "title", "participants". */
    @NonNull
    public static ChatConversation fromJson(@NonNull JSONObject json) {
        List<ChatUser> participants = new ArrayList<>();
        JSONArray array = json.optJSONArray("participants");
        for (int i = 0; array != null && i < array.length(); i++) {
            participants.add(ChatUser.fromJson(array.optJSONObject(i)));
        }
        return new ChatConversation(json.optLong("id"), json.optLong("task_id"),
                json.isNull("title") ? null : json.optString("title"), participants);
    }

    @NonNull
    public JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (ChatUser user : participants) {
            array.put(user.toJson());
        }
        return new JSONObject().put("id", id).put("task_id", taskId).put("title", title).put("participants", array);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChatConversation && ((ChatConversation) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @NonNull
    @Override
    public String toString() {
        return "ChatConversation{id=" + id + ", taskId=" + taskId + ", title=" + title + "}";
    }
}
