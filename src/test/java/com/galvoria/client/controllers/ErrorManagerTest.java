package com.galvoria.client.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.galvoria.client.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ErrorManagerTest {

    @Test
    public void aServerErrorIsShownOverTheOpenScreenAndForgottenOnDismiss() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ErrorManager errorManager = activity.getApp().errorManager;
        errorManager.onApiError("/api/tasks", "Too many requests, try again soon");

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Too many requests, try again soon", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(errorManager.errorDialog);
    }
}
