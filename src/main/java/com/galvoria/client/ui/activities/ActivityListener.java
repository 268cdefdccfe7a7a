package com.galvoria.client.ui.activities;

/**
 * The host screen of a fragment, as far as the fragment asks about it.
 */
public interface ActivityListener {
    boolean isFinishing();
}
