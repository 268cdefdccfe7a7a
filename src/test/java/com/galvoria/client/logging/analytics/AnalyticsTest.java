/*
 * Robolectric tests of the analytics events sent when a shift starts, run against the fake server
 * of DriverOnServerTest. Before each test the server reports merchant 5 with teams 1 and 2, the
 * driver logs in, and the test waits until the merchant has reached the client configuration. The
 * logged analytics lines are then read back from the log under tag FA and matched as text.
 */
package com.galvoria.client.logging.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import evlaria.connection.http.api.*;
import evlaria.shift.*;

import com.google.gson.*;

import java.util.*;
import java.util.stream.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import server.*;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends DriverOnServerTest {

    @Before
    public void loginWithMerchant() throws Exception {
        // The merchant id and team ids given here are what later appear as user properties.
        server.configuration = JsonParser.parseString("{\"merchant\":{\"id\":5,\"name\":\"Acme Foods\"},\"team_ids\":[1,2]}").getAsJsonObject();
        logIn();
        // The configuration arrives asynchronously, and events sent before the merchant is known
        // would lack merchant_id.
        ApiFixture.await(() -> client.getConfiguration().getMerchant() != null);
    }

    List<String> analyticsLog() {
        // Only the message text of each line under tag FA is kept.
        return ShadowLog.getLogsForTag("FA").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void shiftStartIsLoggedWithTheUserProperties() throws Exception {
        // The region is set first so it shows up in the user properties.
        client.environmentStore.setRegion("eu");
        client.shiftEventReporter.onShiftStarted(new Shift(33));
        List<String> log = analyticsLog().stream().filter(line -> line.contains("shift_started")).collect(Collectors.toList());
        assertEquals(1, log.size());
        assertTrue(log.get(0), log.get(0).startsWith("Logging event: shift_started, params: {"));
        assertTrue(log.get(0), log.get(0).contains("shift_id=33"));
        // Team ids are joined as "1, 2", and merchant, region, team and version values are checked
        // as a single string.
        assertTrue(log.get(0), log.get(0).endsWith("user properties: {merchant_id=5, region=eu, team_ids=1, 2, version=1.17.0}"));
    }

    @Test
    public void aDemoMerchantOrTheLocalRegionIsNotReported() throws Exception {
        // This first event is sent while the region is still "local", so it must not be logged.
        client.shiftEventReporter.onShiftStarted(new Shift(33));
        assertEquals("local", client.getRegion());
        client.environmentStore.setRegion("eu");
        // The merchant is renamed on the server and the configuration refreshed; the wait holds
        // until the client sees "Demo Co" before the second event is sent.
        server.configuration.getAsJsonObject("merchant").addProperty("name", "Demo Co");
        client.refreshConfiguration();
        ApiFixture.await(() -> client.getConfiguration().getMerchant().name.equals("Demo Co"));
        client.shiftEventReporter.onShiftStarted(new Shift(34));
        // noneMatch covers both events: the one sent in the local region and the one sent for the
        // demo merchant.
        assertTrue(analyticsLog().toString(), analyticsLog().stream().noneMatch(line -> line.contains("shift_started")));
    }
}
