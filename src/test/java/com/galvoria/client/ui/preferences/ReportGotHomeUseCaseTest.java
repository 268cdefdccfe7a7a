package com.galvoria.client.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvoria.client.controllers.BringgApp;
import com.galvoria.client.logging.ActionMonitor;

import com.google.gson.JsonParser;

import evlaria.BringgSDKClient;
import evlaria.account.LoginCallback;
import evlaria.account.LoginError;
import evlaria.connection.http.api.ApiFixture;
import evlaria.connection.http.models.ServerConfig;
import evlaria.models.User;
import evlaria.models.configuration.Configuration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ServerStandIn;

/** The driver reports by hand that they got home: the home base is told, and the device log is uploaded. */
@RunWith(RobolectricTestRunner.class)
public class ReportGotHomeUseCaseTest {
    ServerStandIn server;
    BringgSDKClient client;

    @Before
    public void setUp() throws Exception {
        server = new ServerStandIn(7).start();
        server.addUser(7, "Dana", "dana@example.com", "+14155550100", "1234", "pw");
        server.configuration = JsonParser.parseString("{\"homes\":[{\"id\":1,\"lat\":32.08,\"lng\":34.78}]}").getAsJsonObject();
        client = ((BringgApp) RuntimeEnvironment.getApplication()).getSDKClientInstance();
        client.setSelectedServerConfig(new ServerConfig(server.url()));
        client.getLoginApi().loginWithEmail("dana@example.com", "pw", new LoginCallback() {
            @Override public void onLoginSuccess(User user) { }
            @Override public void onLoginFailed(LoginError error) { }
        });
        ApiFixture.await(() -> !client.getConfiguration().getHomeList().isEmpty());
    }

    @After
    public void tearDown() throws Exception {
        evlaria.connection.http.api.ApiFixture.awaitClientIdle(client);
        server.stop();
    }

    @Test
    public void theOnlyHomeIsReachedAndTheLogSent() throws Exception {
        assertTrue(new ReportGotHomeUseCase(client, client.getHomeBaseManager(), ActionMonitor.getInstance()).invoke());
        assertTrue(client.getHomeBaseManager().isAtHome());
        ApiFixture.await(() -> server.logUploads.containsKey(7L));
        assertEquals(1, server.logUploads.get(7L).size());
        assertTrue(server.logUploads.get(7L).get(0).contains("got home, reported by the driver"));
    }

    @Test
    public void twoHomesReportNothing() throws Exception {
        Configuration two = new Configuration(new JSONObject("{\"homes\":[{\"id\":1,\"lat\":32.08,\"lng\":34.78},{\"id\":2,\"lat\":31.0,\"lng\":34.0}]}"));
        assertFalse(new ReportGotHomeUseCase(() -> two, client.getHomeBaseManager(), ActionMonitor.getInstance()).invoke());
        assertFalse(client.getHomeBaseManager().isAtHome());
    }
}
