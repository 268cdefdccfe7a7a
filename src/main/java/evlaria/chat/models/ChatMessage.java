/*
 * Models one chat message as it moves from a local draft to a message the server has confirmed. A
 * new outgoing message gets a random local id and the SENDING state. fromServerJson builds a SENT
 * message with the server's id and timestamp. toJson and fromJson carry every field, including
 * state and read flag, through local storage. getCreatedAt prefers the server timestamp, so
 * sortMessages orders confirmed messages by server time and unsent ones by their creation time.
 */
package evlaria.chat.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.util.SortDirection;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * One chat message. An outgoing message is known by its local id until the server accepts it and
 * gives it an id and a server timestamp.
 */
public class ChatMessage {
    /**
     * Stored by name in toJson and read back with valueOf in fromJson, so renaming a constant
     * makes messages stored under the old name unreadable.
     */
    public enum State {
        SENDING,
        SENT,
        FAILED
    }

    /**
     * The key of a message before it has a server id: a random UUID for new outgoing messages, or
     * "server-" plus the id for server messages that arrive without one.
     */
    @NonNull
    public final String localId;
    public final long conversationId;
    @NonNull
    public final ChatMessagePayload payload;
    @NonNull
    public final Date createdAt;
    /**
     * 0 until the server has given an id; fromJson and fromServerJson both read a missing id as 0.
     */
    public long id;
    @Nullable
    public ChatUser author;
    /**
     * Null until the server accepts the message; once set, it takes the place of createdAt in
     * getCreatedAt.
     */
    @Nullable
    public Date serverTimestamp;
    @NonNull
    public State state;
    /**
     * Set true for the driver's own new messages, so they start out read and are not counted as
     * unread.
     */
    public boolean read;

    /** A new outgoing message, not sent yet. */
    public ChatMessage(long conversationId, @NonNull String text) {
        // The UUID keeps two drafts with the same text in the same conversation apart.
        this(UUID.randomUUID().toString(), conversationId, new ChatMessagePayload(text), new Date(), State.SENDING);
        this.read = true;
    }

    public ChatMessage(@NonNull String localId, long conversationId, @NonNull ChatMessagePayload payload,
                       @NonNull Date createdAt, @NonNull State state) {
        this.localId = localId;
        this.conversationId = conversationId;
        this.payload = payload;
        this.createdAt = createdAt;
        this.state = state;
    }

    public long getId() {
        return id;
    }

    @NonNull
    public String getLocalId() {
        return localId;
    }

    public long getConversationId() {
        return conversationId;
    }

    @Nullable
    public ChatUser getAuthor() {
        return author;
    }

    @NonNull
    public ChatMessagePayload getPayload() {
        return payload;
    }

    @Nullable
    public Date getServerTimestamp() {
        return serverTimestamp;
    }

    @NonNull
    public Date getCreatedAt() {
        // Example: created at 10:00:05 by the device clock and accepted with server time 10:00:03,
        // the message sorts at 10:00:03, so order follows the server clock once it is known.
        return serverTimestamp != null ? serverTimestamp : createdAt;
    }

    @NonNull
    public State getState() {
        return state;
    }

    public boolean isRead() {
        return read;
    }

    /** Oldest first for ASCENDING, by server time (creation time while unsent). */
    @NonNull
    public static List<ChatMessage> sortMessages(@NonNull Collection<ChatMessage> messages, @NonNull SortDirection direction) {
        List<ChatMessage> sorted = new ArrayList<>(messages);
        // Keys on getCreatedAt, so confirmed and pending messages share one time line.
        Comparator<ChatMessage> byTime = Comparator.comparing(ChatMessage::getCreatedAt);
        sorted.sort(direction == SortDirection.ASCENDING ? byTime : byTime.reversed());
        return sorted;
    }

    /** A message as the server sends it: "id", "local_id", "author", "text", "created_at" (epoch ms). */
    @NonNull
    public static ChatMessage fromServerJson(long conversationId, @NonNull JSONObject json) {
        // A server message without a local id gets "server-" plus its id, e.g. id 42 becomes
        // "server-42", so every message still has a non-empty local id.
        String localId = json.optString("local_id", "");
        ChatMessage message = new ChatMessage(localId.isEmpty() ? "server-" + json.optLong("id") : localId,
                conversationId, new ChatMessagePayload(json.optString("text")),
                new Date(json.optLong("created_at")), State.SENT);
        message.id = json.optLong("id");
        // created_at serves as both the creation time and the server time, so the two agree for
        // server messages.
        message.serverTimestamp = new Date(json.optLong("created_at"));
        JSONObject author = json.optJSONObject("author");
        message.author = author == null ? null : ChatUser.fromJson(author);
        return message;
    }

    @NonNull
    public JSONObject toJson() throws JSONException {
        // A missing server time is written as 0, which fromJson turns back into null; a null text
        // or author drops that key, and fromJson reads the missing key back as null.
        return new JSONObject()
                .put("local_id", localId)
                .put("conversation_id", conversationId)
                .put("id", id)
                .put("text", payload.getText())
                .put("created_at", createdAt.getTime())
                .put("server_ts", serverTimestamp == null ? 0 : serverTimestamp.getTime())
                .put("author", author == null ? null : author.toJson())
                .put("state", state.name())
                .put("read", read);
    }

    @NonNull
    public static ChatMessage fromJson(@NonNull JSONObject json) {
        // A missing state defaults to SENT; an unknown state name makes valueOf throw
        // IllegalArgumentException.
        ChatMessage message = new ChatMessage(json.optString("local_id"), json.optLong("conversation_id"),
                new ChatMessagePayload(json.isNull("text") ? null : json.optString("text")),
                new Date(json.optLong("created_at")), State.valueOf(json.optString("state", State.SENT.name())));
        message.id = json.optLong("id");
        long serverTs = json.optLong("server_ts");
        // Maps the 0 that toJson writes for "no server time" back to null.
        message.serverTimestamp = serverTs == 0 ? null : new Date(serverTs);
        JSONObject author = json.optJSONObject("author");
        message.author = author == null ? null : ChatUser.fromJson(author);
        // A missing read flag reads as false, so such a message counts as unread.
        message.read = json.optBoolean("read");
        return message;
    }

    @NonNull
    @Override
    public String toString() {
        return "ChatMessage{localId=" + localId + ", id=" + id + ", conversationId=" + conversationId + ", state=" + state + "}";
    }
}
