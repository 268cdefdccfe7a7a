package com.galvoria.client.util.ui.dialogs;

import androidx.annotation.NonNull;

/** Told, on the main thread, that the server the app talks to was changed; the menu closes. */
public final class ServerChangeCallback {
    @NonNull
    public final ServerMenuDialog dialog;

    public ServerChangeCallback(@NonNull ServerMenuDialog dialog) {
        this.dialog = dialog;
    }

    public void onServerChanged() {
        dialog.changeServerTask = null;
        dialog.dismissAllowingStateLoss();
    }
}
