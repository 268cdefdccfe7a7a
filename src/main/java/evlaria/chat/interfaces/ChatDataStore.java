package evlaria.chat.interfaces;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import evlaria.chat.models.ChatConversation;
import evlaria.chat.models.ChatMessage;
import evlaria.chat.result_receivers.ConversationResult;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/** The logged-in driver's chat: conversations, their messages and what is unread. */
public interface ChatDataStore extends ChatMessageActions {

    @NonNull
    LiveData<List<ChatConversation>> conversations();

    /** The messages of one conversation, oldest first. */
    @NonNull
    LiveData<List<ChatMessage>> messages(long conversationId);

    /** Each conversation with unread messages, to those messages; empty when all are read. */
    @NonNull
    LiveData<Map<ChatConversation, Collection<ChatMessage>>> unreadConversations();

    /** The conversation of a task, created on the server when it has none yet. */
    @NonNull
    LiveData<ConversationResult> taskConversation(long taskId);

    /** Marks the conversation's messages as read. */
    void markAsRead(long conversationId);
}
