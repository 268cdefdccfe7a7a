/*
 * Pairs the stage of opening a task's conversation (CREATING, CREATED or FAILED_TO_CREATE) with
 * the conversation itself. The conversation field is nullable, so a result can be posted before
 * any conversation exists.
 */
package evlaria.chat.result_receivers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.chat.models.ChatConversation;

/** Where the opening of a task's conversation stands; the conversation once it exists. */
public class ConversationResult {
    public enum State {
        CREATING,
        CREATED,
        FAILED_TO_CREATE
    }

    @NonNull
    public final State state;
    @Nullable
    public final ChatConversation conversation;

    public ConversationResult(@NonNull State state, @Nullable ChatConversation conversation) {
        this.state = state;
        this.conversation = conversation;
    }

    @NonNull
    public State getState() {
        return state;
    }

    @Nullable
    public ChatConversation getConversation() {
        return conversation;
    }
}
