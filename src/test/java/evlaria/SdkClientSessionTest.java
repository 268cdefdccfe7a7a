package evlaria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.galvoria.client.controllers.BringgApp;
import com.galvoria.client.ui.login.LoginActivity;

import evlaria.account.LoginCallback;
import evlaria.account.LoginError;
import evlaria.connection.enums.BringgEnvironment;
import evlaria.connection.http.api.ApiFixture;
import evlaria.connection.http.callbacks.ResponseCallback;
import evlaria.connection.http.models.ServerConfig;
import evlaria.models.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ServerStandIn;

/** The session side of BringgSDKClient as BringgApp builds it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SdkClientSessionTest {
    ServerStandIn server;
    BringgApp app;
    BringgSDKClient client;

    @Before
    public void setUp() throws Exception {
        server = new ServerStandIn(7).start();
        server.addUser(7, "Dana", "dana@example.com", "+14155550100", "1234", "pw");
        app = (BringgApp) RuntimeEnvironment.getApplication();
        client = app.getSDKClientInstance();
        client.setSelectedServerConfig(new ServerConfig(server.url()));
    }

    @After
    public void tearDown() throws Exception {
        ApiFixture.awaitClientIdle(client);
        server.stop();
    }

    void login() throws Exception {
        client.getLoginApi().loginWithEmail("dana@example.com", "pw", new LoginCallback() {
            @Override
            public void onLoginSuccess(User user) {
            }

            @Override
            public void onLoginFailed(LoginError error) {
                fail("login failed: " + error);
            }
        });
        ApiFixture.await(() -> Boolean.TRUE.equals(client.isLoggedInLiveData().getValue()));
    }

    @Test
    public void loginAppliesTheCredentials() throws Exception {
        assertFalse(client.isLoggedIn());
        login();
        assertTrue(client.isAuthenticated());
        assertTrue(client.isLoggedIn());
        assertEquals(7, client.getCurrentUser().getId());
        assertEquals(7, client.getKeyValueStorage().getLong("userId"));
        ApiFixture.await(() -> server.received.stream().anyMatch(r -> r.path.startsWith("/shift?device_id=")));
        assertTrue(server.received.stream().anyMatch(r -> r.path.equals("/configuration")));
    }

    @Test
    public void theNextStartRestoresTheSession() throws Exception {
        login();
        BringgSDKClient restarted = (BringgSDKClient) LeanBringgSDKFactory.init(app, app.taskProvider,
                app.contentManager, app, app, app, app);
        assertTrue(restarted.isAuthenticated());
        assertTrue(restarted.isLoggedIn());
        assertEquals(Boolean.TRUE, restarted.isLoggedInLiveData().getValue());
        assertEquals(7, restarted.getCurrentUser().getId());
    }

    @Test
    public void logoutOffShiftSignsOutAndClearsTheSession() throws Exception {
        login();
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
        login();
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
        login();
        client.registerToPushNotificationService("token-1", "fcm", null);
        ApiFixture.await(() -> !server.pushRegistrations.isEmpty());
        assertEquals(7, server.pushRegistrations.get(0).get("user_id").getAsLong());
        assertEquals("token-1", server.pushRegistrations.get(0).get("push_token").getAsString());
    }

    @Test
    public void configurationIsFetchedAtLoginAndRefreshed() throws Exception {
        server.configuration.addProperty("wait_for_accept_reply", true);
        login();
        ApiFixture.await(client::isWaitForAcceptReply);
        assertTrue(client.isWaitForAcceptReply());
        server.configuration.addProperty("wait_for_accept_reply", false);
        client.refreshConfiguration();
        ApiFixture.await(() -> !client.isWaitForAcceptReply());
        assertFalse(client.isWaitForAcceptReply());
        assertNotNull(client.configurationLiveData().getValue());
    }

    @Test
    public void serverEnvironmentAndRegionAreChosenAndKeptOverLogout() throws Exception {
        login();
        client.setEnvironment(BringgEnvironment.STAGING);
        client.setRegion("eu");
        client.logout();
        ApiFixture.await(() -> !client.isLoggedIn());
        assertEquals(BringgEnvironment.STAGING, client.getEnvironment());
        assertEquals("eu", client.getRegion());
        assertEquals(server.url(), client.getSelectedServerConfig().getUrl());
    }

    @Test
    public void storedLogsAreUploadedForTheUser() throws Exception {
        login();
        client.sendLogsIfNeeded();
        ApiFixture.await(() -> server.logUploads.containsKey(7L));
        assertTrue(server.logUploads.get(7L).get(0).contains("sdk login done"));
    }
}
