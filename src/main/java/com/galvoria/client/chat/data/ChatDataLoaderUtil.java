package com.galvoria.client.chat.data;

import androidx.annotation.NonNull;

import evlaria.chat.models.ChatConversation;
import evlaria.models.tasks.Task;
import evlaria.providers.TaskProvider;

/** Names conversations for the screens and notifications. */
public final class ChatDataLoaderUtil {
    private ChatDataLoaderUtil() {
    }

    /** A task's conversation is named after its task while the task is known, else by its own title. */
    @NonNull
    public static String getConversationName(@NonNull ChatConversation conversation, @NonNull TaskProvider taskProvider) {
        Task task = conversation.getTaskId() == 0 ? null : taskProvider.getTaskById(conversation.getTaskId());
        if (task != null) {
            return task.getTitleWithFallback();
        }
        String title = conversation.getTitle();
        return title == null ? "" : title;
    }
}
