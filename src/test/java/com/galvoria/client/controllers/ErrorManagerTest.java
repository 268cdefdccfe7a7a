/*
 * Robolectric test of how a throttled-request error is shown. A 429 response is handed straight to
 * the SDK client's response handler while the login screen is open. The test then checks that the
 * server's message appears in an alert dialog and that the error manager drops its dialog
 * reference once the dialog is dismissed.
 */
package com.galvoria.client.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;

import com.galvoria.client.ui.login.*;

import evlaria.connection.http.models.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import android.os.*;

@RunWith(RobolectricTestRunner.class)
public class ErrorManagerTest {

    @Test
    public void aThrottledRequestsMessageIsShownOverTheOpenScreenAndForgottenOnDismiss() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ErrorManager errorManager = activity.getApp().errorManager;
        // A 429 reply to a POST on a task's notes is fed in, with the text to display in its
        // message field.
        activity.getApp().getSDKClientInstance().handleResponseFromAsyncRequest(new WrappedRequest(WrappedRequest.POST, "/tasks/5/notes", "{}", 1, null),
                new WrappedResponse(429, "{\"message\":\"Too many requests, try again soon\"}"));
        // The dialog is shown through the main looper, so it must be idled before the dialog can
        // be read.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Too many requests, try again soon", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        // Idling again lets the dismiss handling run, and that is what clears errorDialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(errorManager.errorDialog);
    }
}
