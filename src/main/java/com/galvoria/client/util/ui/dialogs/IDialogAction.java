package com.galvoria.client.util.ui.dialogs;

/**
 * What a dialog button does when clicked.
 */
public interface IDialogAction {
    void onClick();
}
