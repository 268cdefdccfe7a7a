package com.galvoria.client.chat.fragment;

import androidx.annotation.NonNull;

import com.galvoria.client.chat.models.ChatMessageWrapper;

/** Sends again a message whose sending failed. */
public interface ChatMessageUploadRetryExecutor {

    void retrySend(@NonNull ChatMessageWrapper message);
}
