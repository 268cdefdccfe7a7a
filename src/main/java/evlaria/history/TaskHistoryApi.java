package evlaria.history;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import org.json.JSONArray;

/** The server call for a driver's past tasks, a page at a time. */
public interface TaskHistoryApi {
    /** The page's task objects, or null when the request failed. */
    @WorkerThread
    @Nullable
    JSONArray fetchHistoryTasks(long userId, int skip);
}
