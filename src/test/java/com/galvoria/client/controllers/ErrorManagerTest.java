package com.galvoria.client.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.galvoria.client.ui.login.LoginActivity;

import evlaria.connection.http.models.WrappedRequest;
import evlaria.connection.http.models.WrappedResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ErrorManagerTest {

    @Test
    public void aThrottledRequestsMessageIsShownOverTheOpenScreenAndForgottenOnDismiss() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ErrorManager errorManager = activity.getApp().errorManager;
        activity.getApp().getSDKClientInstance().handleResponseFromAsyncRequest(new WrappedRequest(WrappedRequest.POST, "/tasks/5/notes", "{}", 1, null),
                new WrappedResponse(429, "{\"message\":\"Too many requests, try again soon\"}"));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Too many requests, try again soon", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(errorManager.errorDialog);
    }
}
