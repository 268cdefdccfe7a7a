package evlaria.chat.interfaces;

import androidx.annotation.NonNull;

import evlaria.chat.models.ChatMessage;

/** Sending from the chat screens. */
public interface ChatMessageActions {

    /** Sends a new message, or again one whose sending failed. */
    void sendMessage(@NonNull ChatMessage message);
}
