/*
 * Exercises run and break flows against the fixture's fake server and a real database: a run is
 * fetched into storage, ended and started, then cleared, and a break is started, ended twice and
 * removed by a remote event. The break provider is a proxy backed by the map `kept`, so provider
 * writes can be checked directly. The test ends by sending an address comment and reading back the
 * server's recorded request.
 */
package evlaria.content;

import static org.junit.Assert.*;

import com.google.gson.*;

import evlaria.connection.http.api.*;
import evlaria.content.breaks.*;
import evlaria.content.runs.*;
import evlaria.contents.*;
import evlaria.location.updates.*;
import evlaria.models.*;
import evlaria.models.configuration.*;
import evlaria.models.enums.*;
import evlaria.providers.*;
import evlaria.storage.content.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class RunsBreaksAndCommentsTest {
    @Rule
    public ApiFixture fx = new ApiFixture();

    @Test
    public void runsAreFetchedStoredStartedAndCleared() {
        SdkDbStorage db = fx.db();
        // The server holds a single run with id 4. The provider below must fetch it from there and
        // also write it into the database.
        fx.server.runs.add(JsonParser.parseString("{\"id\":4,\"uuid\":\"r4\",\"planned_route_title\":\"North\"}").getAsJsonObject());
        RunDataProvider runs = new RunDataProvider(() -> true, db, fx.api, fx.executors);
        List<JSONObject> fetched = new ArrayList<>();
        runs.getRun(4, fetched::add);
        assertEquals("North", fetched.get(0).optString("planned_route_title"));
        assertEquals("r4", db.getRunJson(4).optString("uuid"));
        List<Boolean> answers = new ArrayList<>();
        RunActionsExecutor actions = new RunActionsExecutor(fx.api, fx.executors);
        // The expected answers are false for ending run 4 before it starts, then true for starting
        // it. The start must also stamp start_time on the server copy.
        actions.endRun(4, answers::add);
        actions.startRun(4, answers::add);
        assertEquals(List.of(false, true), answers);
        assertTrue(fx.server.runs.get(0).has("start_time"));
        runs.clear();
        assertNull(db.getRunJson(4));
    }

    @Test
    public void breaksAreStartedEndedAndPushedAndAddressCommentsSent() throws Exception {
        SdkDbStorage db = fx.db();
        Map<Long, Break> kept = new LinkedHashMap<>();
        // Calls to updateBreak store the break under its id. Every other call is treated as a
        // removal keyed by its first argument cast to Long.
        BreakProvider breaks = ApiFixture.proxy(BreakProvider.class, (p, m, a) -> m.getName().equals("updateBreak")
                        ? kept.put(((Break) a[0]).getId(), (Break) a[0]) : kept.remove((Long) a[0]));
        fx.server.breaks.add(JsonParser.parseString("{\"id\":2,\"title\":\"Lunch\"}").getAsJsonObject());
        BreakActionsExecutor actions = new BreakActionsExecutor(breaks, fx.api, db, null, () -> true,
                new LocationManager(fx.context, fx.storage, null, () -> true, () -> true, null), fx.executors);
        List<Break> answers = new ArrayList<>();
        actions.startBreak(2, answers::add);
        assertTrue(kept.get(2L).isStarted());
        actions.endBreak(2, answers::add);
        // The second end of the same break is expected to answer null, which is checked as answers
        // index 2. Index 1 holds the first, successful end.
        actions.endBreak(2, answers::add);
        assertTrue(answers.get(1).isEnded());
        assertNull(answers.get(2));
        assertEquals(1, db.getBreaksJson().size());
        // A remote removal of break 2 must empty both the proxy-backed provider and the database
        // rows.
        new BreakRemoteEventHandler(null, breaks, db, fx.executors).onBreakRemoved(2);
        assertTrue(kept.isEmpty() && db.getBreaksJson().isEmpty());

        TaskProvider tasks = ApiFixture.proxy(TaskProvider.class, (p, m, a) -> null);
        // The task provider proxy returns null for every call.
        new CommentAddressApiProvider(fx.api, tasks, "").sendComment(1, 11,
                new TaskActionItem(8, TaskAction.COMMENT_ADDRESS, ActionRule.ALLOWED, "Address"), "gate code 12");
        // The server's recorded comment must carry the note text and the action id 8 taken from
        // the TaskActionItem.
        assertEquals("gate code 12", fx.server.addressComments.get(0).get("comment").getAsString());
        assertEquals(8, fx.server.addressComments.get(0).get("action_id").getAsLong());
    }
}
