package com.galvoria.client.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.widget.TextView;

import com.galvoria.client.R;
import com.galvoria.client.controllers.BringgApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void theAppStartsToTheLoginScreen() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        BringgApp app = (BringgApp) RuntimeEnvironment.getApplication();
        assertEquals(LoginActivity.class.getName(), app.getPackageManager()
                .queryIntentActivities(launcher.setPackage(app.getPackageName()), 0).get(0).activityInfo.name);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        assertSame(app, activity.getApp());
        assertEquals("Log in", ((TextView) activity.findViewById(R.id.login_title)).getText().toString());
        assertEquals("Email", activity.emailView.getHint().toString());
        assertEquals("Log in", activity.loginButton.getText().toString());
    }
}
