package com.stfalcon.chatkit.commons.models;

/**
 * Stand-in for chatkit (com.github.stfalcon:chatkit), which is not served: a chat user as the
 * library's lists show it.
 */
public interface IUser {
    String getId();

    String getName();
}
