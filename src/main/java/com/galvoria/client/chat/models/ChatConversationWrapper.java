/*
 * Adapts an SDK ChatConversation to chatkit's IDialog, with the display name given by the caller.
 * The id, last message and unread count are read from the conversation on each call, so a row
 * shows the conversation's current state.
 */
package com.galvoria.client.chat.models;

import androidx.annotation.NonNull;

import com.stfalcon.chatkit.commons.models.IDialog;

import evlaria.chat.models.ChatConversation;
import evlaria.chat.models.ChatMessage;

/** A conversation row of the conversations list, under the name the app gives it. */
public class ChatConversationWrapper implements IDialog<ChatMessageWrapper> {
    @NonNull
    public final ChatConversation conversation;
    @NonNull
    public final String name;

    public ChatConversationWrapper(@NonNull ChatConversation conversation, @NonNull String name) {
        this.conversation = conversation;
        this.name = name;
    }

    @NonNull
    public ChatConversation getConversation() {
        return conversation;
    }

    @Override
    public String getId() {
        // The numeric id is turned into a string, so 42 becomes "42".
        return String.valueOf(conversation.getId());
    }

    @Override
    public String getDialogName() {
        return name;
    }

    @Override
    public ChatMessageWrapper getLastMessage() {
        ChatMessage last = conversation.getLastMessage();
        // A new wrapper is built on each call, and null is returned when the conversation has no
        // last message.
        return last == null ? null : new ChatMessageWrapper(last);
    }

    @Override
    public int getUnreadCount() {
        return conversation.getUnreadCount();
    }
}
