/*
 * Tests the login screen against the fake server. The app's launcher resolves to LoginActivity,
 * which shows its labels and shares the app's task provider with the SDK client. A successful
 * login leads to the task list, and so does any later start while the driver is logged in. A
 * refused password leaves the screen in place.
 */
package com.galvoria.client.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.widget.*;

import com.galvoria.client.*;
import com.galvoria.client.ui.activities.*;

import evlaria.connection.http.api.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import server.*;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends DriverOnServerTest {

    /**
     * Fills the fields directly and clicks login, then returns at once; the login runs
     * asynchronously, so callers wait for its outcome themselves.
     */
    LoginActivity typeAndLogin(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.emailView.setText("dana@example.com");
        login.passwordView.setText(password);
        login.loginButton.performClick();
        return login;
    }

    @Test
    public void theAppStartsToTheLoginScreen() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The query is limited to the app's own package, so the first match is this app's launcher
        // activity.
        assertEquals(LoginActivity.class.getName(), app.getPackageManager()
                .queryIntentActivities(launcher.setPackage(app.getPackageName()), 0).get(0).activityInfo.name);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        assertSame(app, activity.getApp());
        // The app and the SDK client must hold the same task provider instance.
        assertSame(app.getTaskProvider(), app.getSDKClientInstance().getTaskProvider());
        assertEquals("Log in", ((TextView) activity.findViewById(R.id.login_title)).getText().toString());
        assertEquals("Email", activity.emailView.getHint().toString());
        assertEquals("Log in", activity.loginButton.getText().toString());
    }

    @Test
    public void loginOpensTheTaskListAndALoggedInDriverStartsThere() throws Exception {
        LoginActivity login = typeAndLogin("pw");
        // Finishing is the sign that login succeeded; the next started intent is read only after
        // that.
        ApiFixture.await(login::isFinishing);
        assertEquals(TaskListActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.getSDKClientInstance().isLoggedIn());
        // A new LoginActivity started while logged in finishes during setup and forwards straight
        // to the task list.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(TaskListActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordKeepsTheLoginScreen() throws Exception {
        LoginActivity login = typeAndLogin("nope");
        // A failed attempt enables the login button again, so the test waits for that before
        // checking that nothing else was started.
        ApiFixture.await(login.loginButton::isEnabled);
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
