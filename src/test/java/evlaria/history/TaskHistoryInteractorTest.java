package evlaria.history;

import static org.junit.Assert.*;

import evlaria.models.User;
import evlaria.models.tasks.Task;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskHistoryInteractorTest {
    @Test
    public void pageOfPastTasksOfTheDriverOrAMember() throws Exception {
        List<String> asked = new ArrayList<>();
        TaskHistoryApi api = (userId, skip) -> {
            asked.add(userId + "@" + skip);
            try {
                return new JSONArray().put(new JSONObject().put("id", userId * 10 + skip).put("title", "past"));
            } catch (org.json.JSONException e) {
                throw new AssertionError(e);
            }
        };
        User[] current = {new User(7, "Dana", null, null, "tok")};
        TaskHistoryInteractor interactor = new TaskHistoryInteractor(api, () -> current[0]);

        List<Task> own = interactor.getHistoryTasks(null, 2);
        List<Task> member = interactor.getHistoryTasks(9L, 0);
        current[0] = null;
        assertTrue(interactor.getHistoryTasks(null, 0).isEmpty());

        assertEquals(72, own.get(0).getId());
        assertEquals("past", own.get(0).getTitle());
        assertEquals(90, member.get(0).getId());
        assertEquals(List.of("7@2", "9@0"), asked);
    }
}
