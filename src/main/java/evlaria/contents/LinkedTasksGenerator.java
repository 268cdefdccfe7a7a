package evlaria.contents;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.models.tasks.Task;

/**
 * Finds tasks linked to one another through the tasks its provider holds.
 */
public class LinkedTasksGenerator {

    /** Where the generator looks tasks up by id. */
    public interface LinkedTaskProvider {
        @Nullable
        Task getTaskById(long id);
    }

    @NonNull
    public final LinkedTaskProvider taskProvider;

    public LinkedTasksGenerator(@NonNull LinkedTaskProvider taskProvider) {
        this.taskProvider = taskProvider;
    }
}
