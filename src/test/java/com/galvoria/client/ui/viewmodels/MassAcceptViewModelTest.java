/*
 * Tests the view model that accepts a batch of tasks at once. A helper builds it from a JSON
 * configuration and a task executor wired only to the fixture's API and executors, then loads
 * tasks 4 and 5. The tests check which negative button is offered and its label for each
 * configuration. They also check that "Not now" postpones both tasks on the server, marks them
 * acknowledged and sends the close event.
 */
package com.galvoria.client.ui.viewmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.*;

import evlaria.connection.http.api.*;
import evlaria.models.configuration.*;
import evlaria.models.tasks.*;
import evlaria.tasks.*;

import java.util.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class MassAcceptViewModelTest {
    /**
     * The fixture's fake server and executors are used directly; this class does not extend
     * DriverOnServerTest.
     */
    @Rule
    public ApiFixture fx = new ApiFixture();

    MassAcceptViewModel model(String config) throws Exception {
        Configuration configuration = new Configuration(new JSONObject(config));
        // Only the API and the executors are supplied; every other dependency is null or empty, so
        // these tests reach no other part of the executor.
        TaskActionsExecutor taskActions = new TaskActionsExecutor(null, null, null, null, null, null, null, fx.api,
                null, null, null, "", null, fx.executors);
        MassAcceptViewModel model = new MassAcceptViewModel(() -> configuration, taskActions);
        // Observing the flag forever keeps the LiveData active while the tests read its value.
        model.getShowNegativeButton().observeForever(shown -> { });
        model.getTasks().setValue(List.of(new Task(new JSONObject("{\"id\":4,\"status\":1}")), new Task(new JSONObject("{\"id\":5,\"status\":1}"))));
        return model;
    }

    @Test
    public void notNowPostponesTheBatchOnTheServer() throws Exception {
        fx.server.tasks.add(JsonParser.parseString("{\"id\":4,\"status\":1,\"way_points\":[{\"id\":40}]}").getAsJsonObject());
        fx.server.tasks.add(JsonParser.parseString("{\"id\":5,\"status\":1,\"way_points\":[{\"id\":50}]}").getAsJsonObject());
        // With both reject and not-now allowed, the negative button reads "Not now", not "Reject".
        MassAcceptViewModel model = model("{\"allow_reject\":true,\"allow_action_not_now\":true}");
        assertTrue(model.getShowNegativeButton().getValue());
        assertEquals("Not now", model.getNegativeButtonText());
        assertEquals("Accept", model.getPositiveButtonText());

        model.onNegativeButtonClick();
        // Postponing runs asynchronously; the server records ids in request order, 4 then 5.
        ApiFixture.await(() -> fx.server.postponedTasks.size() == 2);
        assertEquals(List.of(4L, 5L), fx.server.postponedTasks);
        assertTrue(model.wereAcknowledged(List.of(4L, 5L)));
        assertTrue(model.getCloseEvent().getValue() != null);
    }

    @Test
    public void withNeitherAnswerAllowedOnlyAcceptIsOffered() throws Exception {
        MassAcceptViewModel model = model("{}");
        // With an empty configuration no negative button is shown; with only allow_reject its
        // label is "Reject".
        assertFalse(model.getShowNegativeButton().getValue());
        assertEquals("Reject", model(("{\"allow_reject\":true}")).getNegativeButtonText());
    }
}
