package com.galvoria.client.util.ui.dialogs;

import androidx.annotation.NonNull;

/** Told which button of a {@link CountdownDialog} the driver pressed. */
public interface AppDialogListener {
    void onNotifyButtonClick(@NonNull CountdownDialog dialog);

    void onNotNowButtonClick(@NonNull CountdownDialog dialog);
}
