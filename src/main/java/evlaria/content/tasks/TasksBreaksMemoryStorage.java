package evlaria.content.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import evlaria.BringgTaskStateListener;
import evlaria.models.Break;
import evlaria.providers.BreakProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The driver's breaks in memory, beside the tasks. A change to them is told to the task-state
 * listener like a new task list, since the breaks are shown between the tasks.
 */
public class TasksBreaksMemoryStorage implements BreakProvider {
    @NonNull
    private final Map<Long, Break> breaks = new LinkedHashMap<>();
    @Nullable
    private BringgTaskStateListener taskStateListener;
    /** The break the driver is on now, null when none. */
    public final MutableLiveData<Break> currentBreak = new MutableLiveData<>();

    public void init(@NonNull BringgTaskStateListener taskStateListener) {
        this.taskStateListener = taskStateListener;
    }

    /** The server's breaks replace those kept. */
    public void setBreaks(@NonNull List<Break> newBreaks) {
        synchronized (breaks) {
            breaks.clear();
            for (Break driverBreak : newBreaks) {
                breaks.put(driverBreak.getId(), driverBreak);
            }
        }
        notifyChanged();
    }

    @NonNull
    @Override
    public List<Break> getBreaks() {
        synchronized (breaks) {
            return new ArrayList<>(breaks.values());
        }
    }

    @Nullable
    @Override
    public Break getBreakById(long breakId) {
        synchronized (breaks) {
            return breaks.get(breakId);
        }
    }

    @Override
    public void updateBreak(@NonNull Break driverBreak) {
        synchronized (breaks) {
            breaks.put(driverBreak.getId(), driverBreak);
        }
        notifyChanged();
    }

    @Override
    public void removeBreak(long breakId) {
        synchronized (breaks) {
            breaks.remove(breakId);
        }
        notifyChanged();
    }

    @Override
    public void clearBreaks() {
        setBreaks(new ArrayList<>());
    }

    private void notifyChanged() {
        Break current = null;
        for (Break driverBreak : getBreaks()) {
            current = driverBreak.isStarted() ? driverBreak : current;
        }
        currentBreak.postValue(current);
        if (taskStateListener != null) {
            taskStateListener.onTaskListSet();
        }
    }
}
