package com.galvoria.client.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.galvoria.client.controllers.BringgApp;
import com.galvoria.client.util.ui.ForegroundAwareContext;

/** Phone calls the app starts. */
public final class PhoneUtil {
    private PhoneUtil() {
    }

    /** Opens the dialer with the office's number, from a screen or dialog in the foreground. */
    public static void callToOffice(@NonNull ForegroundAwareContext screen) {
        Context context = screen instanceof Fragment ? ((Fragment) screen).getContext() : (Context) screen;
        if (context == null || !screen.isInForeground()) {
            return;
        }
        String number = BringgApp.getInstance().getConfig().getOfficePhoneNumber();
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (number == null ? "" : number))));
    }
}
