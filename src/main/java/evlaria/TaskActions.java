package evlaria;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import evlaria.content.ResultCallback;
import evlaria.driver.model.result.CreateGroupTaskResult;
import evlaria.driver.model.result.UnGroupTaskResult;
import evlaria.models.tasks.Task;
import evlaria.tasks.CreateGroupTaskRequest;

import java.util.List;

/** What the driver does with a whole task; a null result means the server refused or was not reached. */
public interface TaskActions {
    void acceptTask(long taskId, @NonNull ResultCallback<Task> callback);

    void startTask(long taskId, @NonNull ResultCallback<Task> callback);

    /** Accepts each task offered to the driver. */
    void accept(@NonNull List<Long> taskIds);

    /** Refuses each task: the server takes it back and it leaves the driver's tasks. */
    void reject(@NonNull List<Long> taskIds);

    /** Answers "not now": each task stays offered to the driver. */
    void postpone(@NonNull List<Long> taskIds);

    /** Splits a group task back into its orders; the group leaves the driver's tasks. */
    @NonNull
    LiveData<UnGroupTaskResult> unGroupTask(long groupTaskId);

    /** Merges the orders into one new group task, which joins the driver's tasks in their place. */
    @NonNull
    LiveData<CreateGroupTaskResult> createGroup(@NonNull CreateGroupTaskRequest request);
}
