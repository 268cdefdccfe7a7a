/*
 * Adapts an SDK ChatMessage to chatkit's IMessage, with each getter reading straight through to
 * the wrapped message. isFailed is what the outgoing rows check to show the failure status and
 * allow a tap to send again.
 */
package com.galvoria.client.chat.models;

import androidx.annotation.NonNull;

import com.stfalcon.chatkit.commons.models.IMessage;

import evlaria.chat.models.ChatMessage;

import java.util.Date;

/** A chat message as the chat screens show it. */
public class ChatMessageWrapper implements IMessage {
    @NonNull
    public final ChatMessage message;

    public ChatMessageWrapper(@NonNull ChatMessage message) {
        this.message = message;
    }

    @NonNull
    public ChatMessage getMessage() {
        return message;
    }

    public boolean isFailed() {
        return message.getState() == ChatMessage.State.FAILED;
    }

    @Override
    public String getId() {
        // The row is identified by the message's local id.
        return message.getLocalId();
    }

    @Override
    public String getText() {
        return message.getPayload().getText();
    }

    @Override
    public Date getCreatedAt() {
        return message.getCreatedAt();
    }
}
