package com.galvoria.client.util.ui;

/** A screen (a Context) that knows whether it is in front; dialogs and calls are started only from such a screen. */
public interface ForegroundAwareContext {
    boolean isInForeground();

    boolean isActive();
}
