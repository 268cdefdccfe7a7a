package com.galvoria.client.logging.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvoria.client.controllers.BringgApp;

import evlaria.BringgSDKClient;
import evlaria.account.LoginCallback;
import evlaria.account.LoginError;
import evlaria.connection.http.api.ApiFixture;
import evlaria.connection.http.models.ServerConfig;
import evlaria.models.User;
import evlaria.shift.Shift;

import com.google.gson.JsonParser;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.ServerStandIn;

/** The SDK's analytics events reach Firebase Analytics with the user's properties, for merchants that are reported. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    ServerStandIn server;

    BringgSDKClient loginWithMerchant(String name) throws Exception {
        server = new ServerStandIn(7).start();
        server.addUser(7, "Dana", "dana@example.com", "+14155550100", "1234", "pw");
        server.configuration = JsonParser.parseString("{\"merchant\":{\"id\":5,\"name\":\"" + name + "\"},\"team_ids\":[1,2]}").getAsJsonObject();
        BringgSDKClient client = ((BringgApp) RuntimeEnvironment.getApplication()).getSDKClientInstance();
        client.setSelectedServerConfig(new ServerConfig(server.url()));
        client.getLoginApi().loginWithEmail("dana@example.com", "pw", new LoginCallback() {
            @Override public void onLoginSuccess(User user) { }
            @Override public void onLoginFailed(LoginError error) { }
        });
        ApiFixture.await(() -> client.getConfiguration().getMerchant() != null);
        return client;
    }

    List<String> analyticsLog() {
        return ShadowLog.getLogsForTag("FA").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @After
    public void tearDown() throws Exception {
        evlaria.connection.http.api.ApiFixture.awaitClientIdle(((com.galvoria.client.controllers.BringgApp) org.robolectric.RuntimeEnvironment.getApplication()).getSDKClientInstance());
        server.stop();
    }

    @Test
    public void shiftStartIsLoggedWithTheUserProperties() throws Exception {
        BringgSDKClient client = loginWithMerchant("Acme Foods");
        client.environmentStore.setRegion("eu");
        client.shiftEventReporter.onShiftStarted(new Shift(33));
        List<String> log = analyticsLog().stream().filter(line -> line.contains("shift_started")).collect(Collectors.toList());
        assertEquals(1, log.size());
        assertTrue(log.get(0), log.get(0).startsWith("Logging event: shift_started, params: {"));
        assertTrue(log.get(0), log.get(0).contains("shift_id=33"));
        assertTrue(log.get(0), log.get(0).endsWith("user properties: {merchant_id=5, region=eu, team_ids=1, 2, version=1.17.0}"));
    }

    @Test
    public void aDemoMerchantOrTheLocalRegionIsNotReported() throws Exception {
        BringgSDKClient client = loginWithMerchant("Acme Foods");
        client.shiftEventReporter.onShiftStarted(new Shift(33));
        assertEquals("local", client.getRegion());
        client.environmentStore.setRegion("eu");
        server.configuration.getAsJsonObject("merchant").addProperty("name", "Demo Co");
        client.refreshConfiguration();
        ApiFixture.await(() -> client.getConfiguration().getMerchant().name.equals("Demo Co"));
        client.shiftEventReporter.onShiftStarted(new Shift(34));
        assertTrue(analyticsLog().toString(), analyticsLog().stream().noneMatch(line -> line.contains("shift_started")));
    }
}
