package com.galvoria.client.chat.models;

import androidx.annotation.NonNull;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;

import evlaria.chat.models.ChatMessage;
import evlaria.chat.models.ChatUser;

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
        return message.getLocalId();
    }

    @Override
    public String getText() {
        return message.getPayload().getText();
    }

    @Override
    public IUser getUser() {
        ChatUser author = message.getAuthor();
        return author == null ? null : new IUser() {
            @Override
            public String getId() {
                return String.valueOf(author.getId());
            }

            @Override
            public String getName() {
                return author.getDisplayName();
            }
        };
    }

    @Override
    public Date getCreatedAt() {
        return message.getCreatedAt();
    }
}
