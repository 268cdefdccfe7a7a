/*
 * Shows toasts from either a resource id or a plain string; the resource overload resolves the
 * text with the given context and then delegates to the string overload.
 */
package com.galvoria.client.util.ui.toasts;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

public final class ToastUtil {

    private ToastUtil() {
    }

    public static void showToast(@NonNull Context context, @StringRes int messageId, int duration) {
        showToast(context, context.getString(messageId), duration);
    }

    public static void showToast(@NonNull Context context, String message, int duration) {
        // duration is passed straight to Toast, so it should be LENGTH_SHORT or LENGTH_LONG.
        Toast.makeText(context, message, duration).show();
    }
}
