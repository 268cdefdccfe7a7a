/*
 * Handles a tap on the task screen's inbox menu item. It reads the current chat data store and
 * observes the conversation for the activity's task, with a ChatConversationObserver reacting to
 * it. When no chat store is available, it only reports an error.
 */
package com.galvoria.client.ui.activities;

import android.view.MenuItem;

import com.galvoria.client.logging.ActionMonitor;

import evlaria.chat.interfaces.ChatDataStore;

public final class InboxMenuItemClickListener implements MenuItem.OnMenuItemClickListener {
    public final TaskActivity activity;

    public InboxMenuItemClickListener(TaskActivity taskActivity) {
        this.activity = taskActivity;
    }

    @Override // android.view.MenuItem.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        ChatDataStore chatDataStore = activity.getApp().getSDKClientInstance().chatLiveData().getValue();
        if (chatDataStore == null) {
            ActionMonitor.getInstance().onError("TaskActivity", "on inbox click chat is null");
        } else {
            chatDataStore.taskConversation(activity.taskId).observe(activity, new ChatConversationObserver(activity, chatDataStore));
        }
        // Returning true marks the click as consumed in both branches, including when the chat
        // store is null.
        return true;
    }
}
