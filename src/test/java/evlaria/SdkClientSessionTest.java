package evlaria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.galvoria.client.controllers.*;
import com.galvoria.client.ui.login.*;

import evlaria.connection.enums.*;
import evlaria.connection.http.api.*;
import evlaria.connection.http.callbacks.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import server.*;

@RunWith(RobolectricTestRunner.class)
public class SdkClientSessionTest extends DriverOnServerTest {

    @Test
    public void loginAppliesTheCredentials() throws Exception {
        assertFalse(client.isLoggedIn());
        logIn();
        assertTrue(client.isAuthenticated());
        assertTrue(client.isLoggedIn());
        assertEquals(7, client.getCurrentUser().getId());
        assertEquals(7, client.getKeyValueStorage().getLong("userId"));
        ApiFixture.await(() -> server.received.stream().anyMatch(r -> r.path.startsWith("/shift?device_id=")));
        assertTrue(server.received.stream().anyMatch(r -> r.path.equals("/configuration")));
    }

    @Test
    public void theNextStartRestoresTheSession() throws Exception {
        logIn();
        BringgSDKClient restarted = (BringgSDKClient) LeanBringgSDKFactory.init(app, app.taskProvider,
                app.contentManager, app, app, app, app);
        assertTrue(restarted.isAuthenticated());
        assertTrue(restarted.isLoggedIn());
        assertEquals(Boolean.TRUE, restarted.isLoggedInLiveData().getValue());
        assertEquals(7, restarted.getCurrentUser().getId());
    }

    @Test
    public void logoutOffShiftSignsOutAndClearsTheSession() throws Exception {
        logIn();
        client.logout();
        // The logged-in state reaches its observers two main-thread hops after the session is cleared.
        ApiFixture.await(() -> !server.signOuts.isEmpty() && Boolean.FALSE.equals(client.isLoggedInLiveData().getValue()));
        assertFalse(client.isLoggedIn());
        assertEquals(Long.valueOf(7), server.signOuts.get(0));
        assertFalse(client.isAuthenticated());
        assertEquals(0, client.getKeyValueStorage().getLong("userId"));
        assertEquals(Boolean.FALSE, client.isLoggedInLiveData().getValue());
    }

    @Test
    public void aSessionTheServerEndedLogsOutToTheLoginScreen() throws Exception {
        logIn();
        server.revokedTokens.add(server.users.get(0).get("authentication_token").getAsString());
        client.refreshConfiguration();
        ApiFixture.await(() -> !client.isLoggedIn());
        assertFalse(client.isAuthenticated());
        assertEquals(0, client.getKeyValueStorage().getLong("userId"));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushRegistrationReachesTheServerForTheUser() throws Exception {
        String[] answer = new String[1];
        client.registerToPushNotificationService("token-1", "fcm", new ResponseCallback() {
            @Override
            public void onError(int status, int code, String message) {
                answer[0] = message;
            }
        });
        assertTrue(answer[0].contains("not logged in"));
        logIn();
        client.registerToPushNotificationService("token-1", "fcm", null);
        ApiFixture.await(() -> !server.pushRegistrations.isEmpty());
        assertEquals(7, server.pushRegistrations.get(0).get("user_id").getAsLong());
        assertEquals("token-1", server.pushRegistrations.get(0).get("push_token").getAsString());
    }

    @Test
    public void serverEnvironmentAndRegionAreChosenAndKeptOverLogout() throws Exception {
        logIn();
        client.setEnvironment(BringgEnvironment.STAGING);
        client.setRegion("eu");
        client.logout();
        ApiFixture.await(() -> !client.isLoggedIn());
        assertEquals(BringgEnvironment.STAGING, client.getEnvironment());
        assertEquals("eu", client.getRegion());
        assertEquals(server.url(), client.getSelectedServerConfig().getUrl());
    }
}
