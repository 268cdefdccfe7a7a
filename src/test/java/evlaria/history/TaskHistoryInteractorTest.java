/*
 * Runs TaskHistoryInteractor against the fake server's past tasks. It checks the request path and
 * skip offset for the current driver and for a member id, and checks that nothing is requested
 * once no user is current.
 */
package evlaria.history;

import static org.junit.Assert.*;

import evlaria.models.*;
import evlaria.models.tasks.*;

import evlaria.connection.http.api.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class TaskHistoryInteractorTest {
    @Rule
    public final ApiFixture api = new ApiFixture();

    @Test
    public void pageOfPastTasksOfTheDriverOrAMember() throws Exception {
        // Each task's user_id is its id divided by ten. So 70, 71 and 72 belong to user 7, and 90
        // belongs to user 9.
        for (long id : new long[]{70, 71, 72, 90}) {
            api.server.pastTasks.add(com.google.gson.JsonParser.parseString(
                    "{\"id\":" + id + ",\"title\":\"past\",\"user_id\":" + id / 10 + "}").getAsJsonObject());
        }
        // A one-element array lets the supplier lambda read a user that the test later sets to
        // null.
        User[] current = {new User(7, "Dana", null, null, "tok")};
        TaskHistoryInteractor interactor = new TaskHistoryInteractor(api.api, () -> current[0]);

        // A null member id uses the current user, 7, with skip 2, so the assertions expect 70 and
        // 71 to be skipped and 72 to come first.
        List<Task> own = interactor.getHistoryTasks(null, 2);
        List<Task> member = interactor.getHistoryTasks(9L, 0);
        // With no current user the call returns an empty list, and the request count of two shows
        // that it sends nothing.
        current[0] = null;
        assertTrue(interactor.getHistoryTasks(null, 0).isEmpty());

        assertEquals(72, own.get(0).getId());
        assertEquals("past", own.get(0).getTitle());
        assertEquals(90, member.get(0).getId());
        assertEquals("/users/7/task_history?skip=2", api.server.received.get(0).path);
        assertEquals("/users/9/task_history?skip=0", api.server.received.get(1).path);
        assertEquals(2, api.server.received.size());
    }
}
