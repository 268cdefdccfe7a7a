/*
 * Tests reporting that the driver got home. With one home in the configuration, the task list's
 * menu item marks the home manager as at home and uploads a log that contains the report. With two
 * homes the use case reports nothing and the state is unchanged.
 */
package com.galvoria.client.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvoria.client.logging.*;
import com.galvoria.client.ui.activities.*;

import com.google.gson.*;

import evlaria.connection.http.api.*;
import evlaria.models.configuration.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import server.*;

@RunWith(RobolectricTestRunner.class)
public class ReportGotHomeUseCaseTest extends DriverOnServerTest {

    @Before
    public void setUp() throws Exception {
        // The configuration is put on the fake server before login so the client fetches one home;
        // the home list arrives asynchronously, hence the wait.
        server.configuration = JsonParser.parseString("{\"homes\":[{\"id\":1,\"lat\":32.08,\"lng\":34.78}]}").getAsJsonObject();
        logIn();
        ApiFixture.await(() -> !client.getConfiguration().getHomeList().isEmpty());
    }

    @Test
    public void theTaskListReportsTheOnlyHomeReachedAndSendsTheLog() throws Exception {
        // The PopupMenu only supplies a Menu object for the activity to fill; it is never shown,
        // so the anchor can be null.
        android.view.Menu menu = new android.widget.PopupMenu(app, null).getMenu();
        taskList().onCreateOptionsMenu(menu);
        // performIdentifierAction returns true only when the item was handled.
        assertTrue(menu.performIdentifierAction(com.galvoria.client.R.id.menu_got_home, 0));
        assertTrue(client.getHomeBaseManager().isAtHome());
        // Log uploads are keyed by the user id, 7 for the logged-in driver, and the upload is
        // asynchronous.
        ApiFixture.await(() -> server.logUploads.containsKey(7L));
        assertEquals(1, server.logUploads.get(7L).size());
        assertTrue(server.logUploads.get(7L).get(0).contains("got home, reported by the driver"));
    }

    @Test
    public void twoHomesReportNothing() throws Exception {
        Configuration two = new Configuration(new JSONObject("{\"homes\":[{\"id\":1,\"lat\":32.08,\"lng\":34.78},{\"id\":2,\"lat\":31.0,\"lng\":34.0}]}"));
        // The use case is built directly with a supplier of the two-home configuration; invoke
        // returns false and the home manager stays not at home.
        assertFalse(new ReportGotHomeUseCase(() -> two, client.getHomeBaseManager(), ActionMonitor.getInstance()).invoke());
        assertFalse(client.getHomeBaseManager().isAtHome());
    }
}
