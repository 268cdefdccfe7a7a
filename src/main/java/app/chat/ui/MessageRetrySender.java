/*
 * Resends a chat message whose upload failed, through the chat store the fragment currently holds,
 * and then refreshes that message's row in the adapter. When the fragment's store has been
 * cleared, it only logs and sends nothing.
 */
package app.chat.ui;

import com.galvoria.client.chat.fragment.ChatMessageUploadRetryExecutor;
import com.galvoria.client.chat.fragment.ChatMessagesFragment;
import com.galvoria.client.chat.models.ChatMessageWrapper;

import evlaria.chat.interfaces.ChatMessageActions;
import evlaria.logging.BringgLog;

public final class MessageRetrySender implements ChatMessageUploadRetryExecutor {

    public final ChatMessagesFragment fragment;

    public MessageRetrySender(ChatMessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void retrySend(final ChatMessageWrapper wrapper) {
        // Read at call time, since ChatStateObserver can replace this store or set it to null
        // while the fragment lives.
        ChatMessageActions messageActions = fragment.chatStore;
        if (messageActions == null) {
            BringgLog.error("ChatMessagesFragment", "can't retry send messages - chat was destroyed");
            return;
        }
        messageActions.sendMessage(wrapper.getMessage());
        fragment.adapter.update(wrapper);
    }

}
