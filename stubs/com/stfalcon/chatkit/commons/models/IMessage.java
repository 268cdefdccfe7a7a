package com.stfalcon.chatkit.commons.models;

import java.util.Date;

/**
 * Stand-in for chatkit (com.github.stfalcon:chatkit), which is not served: a message as the
 * library's lists show it.
 */
public interface IMessage {
    String getId();

    String getText();

    Date getCreatedAt();
}
