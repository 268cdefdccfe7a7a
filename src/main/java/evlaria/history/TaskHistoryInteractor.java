/*
 * Resolves whose task history to fetch, asks the API manager for one page of it, and turns each
 * JSON object in that page into a Task.
 */
package evlaria.history;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import evlaria.connection.http.api.ApiManager;
import evlaria.logging.BringgLog;
import evlaria.models.User;
import evlaria.models.tasks.Task;
import evlaria.providers.LocalUserProvider;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A page of past tasks of a member, or of the logged-in driver when no member is given. */
public class TaskHistoryInteractor {
    static final String TAG = "TaskHistoryInteractor";

    @NonNull
    public final ApiManager api;
    @NonNull
    public final LocalUserProvider userProvider;

    public TaskHistoryInteractor(@NonNull ApiManager api, @NonNull LocalUserProvider userProvider) {
        this.api = api;
        this.userProvider = userProvider;
    }

    /**
     * A non-null memberId wins over the logged-in user. The skip value is passed straight to the
     * API as the page offset. The result is an empty list, never null, when there is no user or
     * when the API returns null. Entries that are not JSON objects are left out, so a page of 20
     * entries with one non-object yields 19 tasks. Marked WorkerThread because the fetch is
     * blocking.
     */
    @NonNull
    @WorkerThread
    public List<Task> getHistoryTasks(@Nullable Long memberId, int skip) {
        long userId;
        if (memberId != null) {
            userId = memberId;
        } else {
            User user = userProvider.getCurrentUser();
            if (user == null) {
                BringgLog.error(TAG, "no logged-in user for task history");
                return Collections.emptyList();
            }
            userId = user.getId();
        }
        JSONArray page = api.fetchHistoryTasks(userId, skip);
        if (page == null) {
            return Collections.emptyList();
        }
        List<Task> tasks = new ArrayList<>(page.length());
        for (int i = 0; i < page.length(); i++) {
            JSONObject json = page.optJSONObject(i);
            if (json != null) {
                tasks.add(new Task(json));
            }
        }
        return tasks;
    }
}
