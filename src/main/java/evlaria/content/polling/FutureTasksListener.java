package evlaria.content.polling;

import androidx.annotation.NonNull;

import evlaria.models.tasks.Task;

import java.util.List;

/** Told, on the main thread, of the driver's tasks planned for later. */
public interface FutureTasksListener {
    void onFutureTasksFetched(@NonNull List<Task> tasks);

    void onFutureTasksFailed();
}
