/*
 * Holds the state used to post unread-chat notifications: a context, a task provider used to name
 * conversations, and the per-conversation counts already shown. The constructor subscribes an
 * unread-chat observer to the store's unread conversations with observeForever. That observer
 * reads these fields and calls the two helpers here to build the people and the text of each
 * notification.
 */
package app.callbacks2;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.app.Person;

import com.galvoria.client.controllers.BringgApp;

import evlaria.chat.interfaces.ChatDataStore;
import evlaria.chat.models.ChatUser;
import evlaria.providers.TaskProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows notifications about unread chats.
 */
public class ChatNotificationHelper {
    /**
     * Last count of unread messages shown for each conversation ID.
     */
    @NonNull
    public final Map<Long, Integer> conversationCounts = new HashMap<>();

    public final Context context;

    @NonNull
    public final TaskProvider taskProvider;

    public ChatNotificationHelper(@NonNull BringgApp context, @NonNull ChatDataStore dataStore) {
        this.context = context;
        this.taskProvider = context.getSDKClientInstance().getTaskProvider();

        //Add listener.
        dataStore.unreadConversations().observeForever(new UnreadChatObserver(this));
    }

    /**
     * Keys the person by the user ID as text, so every message by one user maps to the same
     * notification person.
     */
    public final Person toPerson(@NonNull ChatUser user) {
        return new Person.Builder()
                .setKey(String.valueOf(user.getId()))
                .setName(user.getDisplayName())
                .build();
    }

    @NonNull
    public final CharSequence buildNotificationText(@NonNull String name, @NonNull String text, int messageCount) {
        StringBuilder builder = new StringBuilder(name)
                .append(": ")
                .append(text);

        //Add the message count.
        if (messageCount > 1) {
            builder.append("  ");
            builder.append("(+")
                    .append(messageCount - 1)
                    .append(" ")
                    .append("messages")
                    .append(")");
        }

        return builder;
    }
}
