/*
 * Holds a message's optional text; a null text stays null and is not replaced by an empty string.
 */
package evlaria.chat.models;

import androidx.annotation.Nullable;

/** What a chat message carries. */
public class ChatMessagePayload {
    @Nullable
    public final String text;

    public ChatMessagePayload(@Nullable String text) {
        this.text = text;
    }

    @Nullable
    public String getText() {
        return text;
    }
}
