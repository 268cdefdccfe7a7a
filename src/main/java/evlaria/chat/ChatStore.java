/*
 * Keeps the chat in two SQLCipher tables, conversations and messages, where each row stores the
 * model's JSON. It exposes the chat as live data that publish rebuilds from the tables after each
 * change. Network work (sync, sendMessage, taskConversation) and disk work (markAsRead, the first
 * request for a conversation's messages) run on the executors. Table reads and writes after
 * construction, merge and publish are synchronized on the store, so operations interleave only
 * between these calls. Once close has run, publish does nothing.
 */
package evlaria.chat;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;

import evlaria.SDKExecutors;
import evlaria.chat.interfaces.ChatDataStore;
import evlaria.chat.models.ChatConversation;
import evlaria.chat.models.ChatMessage;
import evlaria.chat.models.ChatUser;
import evlaria.chat.result_receivers.ConversationResult;
import evlaria.connection.http.base.HttpConnectionManager;
import evlaria.connection.http.models.WrappedResponse;
import evlaria.logging.BringgLog;
import evlaria.util.SortDirection;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The driver's chat, kept in its own encrypted database and synced with the server: conversations
 * and messages are fetched, new messages are sent, and a message whose sending failed is kept as
 * failed until it is sent again. A message of another author is unread until its conversation is
 * marked as read.
 */
public class ChatStore implements ChatDataStore {
    public static final String TAG = "ChatStore";
    public static final String PATH_CONVERSATIONS = "/chat/conversations";

    @NonNull
    public final SQLiteDatabase db;
    @NonNull
    public final HttpConnectionManager connection;
    @NonNull
    public final SDKExecutors executors;
    @NonNull
    public final ChatUser user;
    @NonNull
    private final MutableLiveData<List<ChatConversation>> conversations = new MutableLiveData<>();
    @NonNull
    private final MutableLiveData<Map<ChatConversation, Collection<ChatMessage>>> unread = new MutableLiveData<>();
    /**
     * Holds one live list per conversation, created on first request; publish posts only to
     * conversations that have one.
     */
    @NonNull
    private final Map<Long, MutableLiveData<List<ChatMessage>>> messages = new HashMap<>();
    /**
     * Holds the live result of the last open attempt for each task id; taskConversation reuses an
     * entry unless it is empty or failed.
     */
    @NonNull
    private final Map<Long, MutableLiveData<ConversationResult>> taskConversations = new HashMap<>();

    public ChatStore(@NonNull SQLiteDatabase db, @NonNull HttpConnectionManager connection,
                     @NonNull SDKExecutors executors, @NonNull ChatUser user) {
        this.db = db;
        this.connection = connection;
        this.executors = executors;
        this.user = user;
        // IF NOT EXISTS lets a later store reopen the same file without losing rows. The JSON text
        // is the payload, and the id columns are copied out only for lookups and upserts.
        db.execSQL("CREATE TABLE IF NOT EXISTS conversations (id INTEGER PRIMARY KEY, task_id INTEGER, json TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS messages (local_id TEXT PRIMARY KEY, conversation_id INTEGER, json TEXT NOT NULL)");
    }

    @NonNull
    @Override
    public LiveData<List<ChatConversation>> conversations() {
        return conversations;
    }

    @NonNull
    @Override
    public synchronized LiveData<List<ChatMessage>> messages(long conversationId) {
        // A new entry triggers a publish on the disk executor so the list gets its first value.
        MutableLiveData<List<ChatMessage>> live = messages.get(conversationId);
        if (live == null) {
            live = new MutableLiveData<>();
            messages.put(conversationId, live);
            executors.disk().execute(this::publish);
        }
        return live;
    }

    @NonNull
    @Override
    public LiveData<Map<ChatConversation, Collection<ChatMessage>>> unreadConversations() {
        return unread;
    }

    @NonNull
    @Override
    public synchronized LiveData<ConversationResult> taskConversation(long taskId) {
        MutableLiveData<ConversationResult> live = taskConversations.get(taskId);
        // A failed open is not handed to the next one, which starts over.
        if (live == null || live.getValue() == null || live.getValue().state == ConversationResult.State.FAILED_TO_CREATE) {
            live = new MutableLiveData<>(new ConversationResult(ConversationResult.State.CREATING, null));
            taskConversations.put(taskId, live);
        }
        // Every call starts a network open, even when the entry is reused. openTaskConversation
        // checks stored conversations first, so a task that already has one gets CREATED posted
        // again without a request.
        MutableLiveData<ConversationResult> result = live;
        executors.network().execute(() -> result.postValue(openTaskConversation(taskId)));
        return live;
    }

    @Override
    public void sendMessage(@NonNull ChatMessage message) {
        // The caller's object is changed in place before queuing, so it shows SENDING and its
        // author at once. The user's own messages count as read.
        message.author = user;
        message.state = ChatMessage.State.SENDING;
        message.read = true;
        executors.network().execute(() -> {
            // Saving and publishing before the request shows the message in SENDING state. The
            // save after the request replaces the same row by local id.
            save(message);
            publish();
            JsonObject params = new JsonObject();
            params.addProperty("local_id", message.getLocalId());
            params.addProperty("text", message.getPayload().getText());
            String path = PATH_CONVERSATIONS + "/" + message.getConversationId() + "/messages";
            // read returns null on any failure, so a failed call, success set to false or a
            // missing message key all mark the message FAILED.
            JSONObject sent = read(connection.sendAPIPostRequest(path, params, 0), "message");
            if (sent == null) {
                message.state = ChatMessage.State.FAILED;
                BringgLog.error(TAG, "sending failed, message=" + message);
            } else {
                message.id = sent.optLong("id");
                // created_at is taken as epoch milliseconds; a missing value gives 0, the epoch
                // itself.
                message.serverTimestamp = new Date(sent.optLong("created_at"));
                message.state = ChatMessage.State.SENT;
            }
            save(message);
            publish();
        });
    }

    @Override
    public void markAsRead(long conversationId) {
        executors.disk().execute(() -> {
            // Only unread rows are rewritten, and publish runs even when none changed.
            for (ChatMessage message : storedMessages(conversationId)) {
                if (!message.read) {
                    message.read = true;
                    save(message);
                }
            }
            publish();
        });
    }

    /** Fetches the conversations and their messages from the server into the store. */
    public void sync() {
        // For example, two conversations with three messages each make one list request and two
        // message requests, then six merges and a single publish at the end.
        executors.network().execute(() -> {
            JSONObject json = read(connection.sendAPIGetRequest(PATH_CONVERSATIONS, 0), "conversations");
            JSONArray list = json == null ? null : json.optJSONArray("conversations");
            // When the list request fails, list stays null and the loop is skipped, but publish
            // still runs on the stored data.
            for (int i = 0; list != null && i < list.length(); i++) {
                ChatConversation conversation = ChatConversation.fromJson(list.optJSONObject(i));
                save(conversation);
                String path = PATH_CONVERSATIONS + "/" + conversation.getId() + "/messages";
                JSONObject page = read(connection.sendAPIGetRequest(path, 0), "messages");
                JSONArray serverMessages = page == null ? null : page.optJSONArray("messages");
                // A failed page skips only that conversation's messages; the other conversations
                // are still fetched.
                for (int j = 0; serverMessages != null && j < serverMessages.length(); j++) {
                    merge(ChatMessage.fromServerJson(conversation.getId(), serverMessages.optJSONObject(j)));
                }
            }
            publish();
        });
    }

    /**
     * close is synchronized with publish and the table methods, so it waits for any of them that
     * is running.
     */
    public synchronized void close() {
        if (db.isOpen()) {
            db.close();
        }
    }

    /** Keeps the read state of a message the store has; a new message of another author is unread. */
    private synchronized void merge(@NonNull ChatMessage message) {
        ChatMessage stored = storedMessage(message.getLocalId());
        ChatUser author = message.getAuthor();
        // For example, a new message from another author is unread, while one from this user or
        // one without an author is read. A message already stored keeps its stored flag whatever
        // the server copy says.
        message.read = stored != null ? stored.read : author == null || author.getId() == user.getId();
        save(message);
    }

    @Nullable
    private ConversationResult openTaskConversation(long taskId) {
        // A stored conversation for the task is returned without a request. Otherwise the server
        // is asked to create one, and a failure gives FAILED_TO_CREATE, which makes
        // taskConversation start over on its next call.
        for (ChatConversation conversation : storedConversations()) {
            if (conversation.getTaskId() == taskId) {
                return new ConversationResult(ConversationResult.State.CREATED, conversation);
            }
        }
        JsonObject params = new JsonObject();
        params.addProperty("task_id", taskId);
        JSONObject json = read(connection.sendAPIPostRequest(PATH_CONVERSATIONS, params, 0), "conversation");
        if (json == null) {
            return new ConversationResult(ConversationResult.State.FAILED_TO_CREATE, null);
        }
        // read checks only that the key exists; the conversation is parsed from that key's value.
        ChatConversation conversation = ChatConversation.fromJson(json.optJSONObject("conversation"));
        save(conversation);
        publish();
        return new ConversationResult(ConversationResult.State.CREATED, conversation);
    }

    @Nullable
    private JSONObject read(@NonNull WrappedResponse response, @NonNull String key) {
        // A response counts as failed when the HTTP call failed, the body gave no JSON, success is
        // false or the expected key is missing. A body without a success field passes.
        JSONObject json = response.success() ? response.getJsonContent() : null;
        if (json == null || !json.optBoolean("success", true) || !json.has(key)) {
            BringgLog.warn(TAG, "chat request failed, status=" + response.getStatusCode() + ", key=" + key);
            return null;
        }
        return json;
    }

    /** Hands the stored state to the live data: conversations newest first, messages oldest first. */
    private synchronized void publish() {
        // After close, the live data keep their last values.
        if (!db.isOpen()) {
            return;
        }
        List<ChatConversation> stored = storedConversations();
        Map<ChatConversation, Collection<ChatMessage>> unreadMessages = new LinkedHashMap<>();
        for (ChatConversation conversation : stored) {
            // Messages are sorted oldest first, so the last element is the newest and becomes
            // lastMessage.
            List<ChatMessage> conversationMessages = ChatMessage.sortMessages(storedMessages(conversation.getId()), SortDirection.ASCENDING);
            List<ChatMessage> unreadOnes = new ArrayList<>();
            for (ChatMessage message : conversationMessages) {
                if (!message.read) {
                    unreadOnes.add(message);
                }
            }
            conversation.lastMessage = conversationMessages.isEmpty() ? null : conversationMessages.get(conversationMessages.size() - 1);
            conversation.unreadCount = unreadOnes.size();
            if (!unreadOnes.isEmpty()) {
                // Only conversations with unread messages enter the map, in the order
                // storedConversations returned them.
                unreadMessages.put(conversation, unreadOnes);
            }
            MutableLiveData<List<ChatMessage>> live = messages.get(conversation.getId());
            if (live != null) {
                live.postValue(conversationMessages);
            }
        }
        // The conversation list is sorted newest first, while the unread map keeps table order.
        conversations.postValue(ChatConversation.sortConversations(stored, SortDirection.DESCENDING));
        unread.postValue(unreadMessages);
    }

    private synchronized void save(@NonNull ChatConversation conversation) {
        try {
            // INSERT OR REPLACE makes each save an upsert by id, so syncing the same conversation
            // twice leaves one row.
            db.execSQL("INSERT OR REPLACE INTO conversations (id, task_id, json) VALUES (?, ?, ?)",
                    new Object[]{conversation.getId(), conversation.getTaskId(), conversation.toJson().toString()});
        } catch (JSONException e) {
            BringgLog.error(TAG, "failed storing conversation, " + e);
        }
    }

    private synchronized void save(@NonNull ChatMessage message) {
        try {
            // The upsert is by local id, which is how the SENDING, SENT or FAILED copy of a
            // message replaces the earlier one.
            db.execSQL("INSERT OR REPLACE INTO messages (local_id, conversation_id, json) VALUES (?, ?, ?)",
                    new Object[]{message.getLocalId(), message.getConversationId(), message.toJson().toString()});
        } catch (JSONException e) {
            BringgLog.error(TAG, "failed storing message, " + e);
        }
    }

    @NonNull
    private synchronized List<ChatConversation> storedConversations() {
        List<ChatConversation> list = new ArrayList<>();
        // A row with malformed JSON ends the read, and the rows parsed before it are still
        // returned.
        try (Cursor cursor = db.rawQuery("SELECT json FROM conversations", null)) {
            while (cursor.moveToNext()) {
                list.add(ChatConversation.fromJson(new JSONObject(cursor.getString(0))));
            }
        } catch (JSONException e) {
            BringgLog.error(TAG, "failed reading conversations, " + e);
        }
        return list;
    }

    @NonNull
    private synchronized List<ChatMessage> storedMessages(long conversationId) {
        List<ChatMessage> list = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT json FROM messages WHERE conversation_id = ?",
                new String[]{String.valueOf(conversationId)})) {
            while (cursor.moveToNext()) {
                list.add(ChatMessage.fromJson(new JSONObject(cursor.getString(0))));
            }
        } catch (JSONException e) {
            BringgLog.error(TAG, "failed reading messages, " + e);
        }
        return list;
    }

    @Nullable
    private synchronized ChatMessage storedMessage(@NonNull String localId) {
        try (Cursor cursor = db.rawQuery("SELECT json FROM messages WHERE local_id = ?", new String[]{localId})) {
            // The local id is the primary key, so at most one row matches.
            return cursor.moveToNext() ? ChatMessage.fromJson(new JSONObject(cursor.getString(0))) : null;
        } catch (JSONException e) {
            BringgLog.error(TAG, "failed reading message, " + e);
            return null;
        }
    }
}
