package com.stfalcon.chatkit.commons.models;

/**
 * Stand-in for chatkit (com.github.stfalcon:chatkit), which is not served: a conversation row of
 * the dialogs list.
 */
public interface IDialog<MESSAGE extends IMessage> {
    String getId();

    String getDialogName();

    MESSAGE getLastMessage();

    int getUnreadCount();
}
