/*
 * Applies each pushed change twice and independently: a database write on the disk executor and a
 * provider update on the main thread. The two tasks are queued separately, so the provider may
 * change before or after the database does.
 */
package evlaria.content.breaks;

import androidx.annotation.NonNull;

import evlaria.content.tasks.TaskMemoryUpdater;
import evlaria.models.Break;
import evlaria.providers.BreakProvider;
import evlaria.storage.content.SdkDbStorage;
import evlaria.util.Executors;

import org.json.JSONObject;

/** Breaks the server pushes: added or changed ones are kept, removed ones dropped, in memory and in the database. */
public class BreakRemoteEventHandler {
    @NonNull
    private final BreakProvider breakProvider;
    @NonNull
    private final SdkDbStorage storage;
    @NonNull
    private final Executors executors;

    public BreakRemoteEventHandler(@NonNull TaskMemoryUpdater taskMemoryUpdater, @NonNull BreakProvider breakProvider,
                                   @NonNull SdkDbStorage storage, @NonNull Executors executors) {
        this.breakProvider = breakProvider;
        this.storage = storage;
        this.executors = executors;
    }

    public void onBreakUpdated(@NonNull JSONObject json) {
        Break updated = new Break(json);
        // Saved under the id parsed into the Break, with the original JSON kept as the stored
        // body.
        executors.disk().execute(() -> storage.saveBreak(updated.getId(), json));
        executors.mainThread().execute(() -> breakProvider.updateBreak(updated));
    }

    public void onBreakRemoved(long breakId) {
        executors.disk().execute(() -> storage.removeBreak(breakId));
        executors.mainThread().execute(() -> breakProvider.removeBreak(breakId));
    }
}
