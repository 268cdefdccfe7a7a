package com.galvoria.client.util.ui.toasts;

import android.widget.Toast;

/**
 * Told when a toast could not be shown because its window token was no longer valid.
 */
public interface BadTokenListener {
    void onBadTokenCaught(Toast toast);
}
