/*
 * Binds two objects and a long for one of two uses, chosen by the constructor. An uploader,
 * transport context and delay serve the guarded critical section. A task activity, task and
 * progress id serve the dialog action. Each method casts first and second back to its own
 * constructor's types, so only the matching method may be invoked.
 */
package app.callbacks;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.galvoria.client.ui.activities.TaskActivity;
import com.galvoria.client.util.ui.dialogs.IDialogAction;

import evlaria.models.tasks.Task;

public final class PairCallback implements SynchronizationGuard.CriticalSection, IDialogAction {

    public final Object first;
    public final Object second;

    public final long value;

    public PairCallback(Uploader uploader, TransportContext transportContext, long delay) {
        first = uploader;
        second = transportContext;
        value = delay;
    }

    public PairCallback(TaskActivity taskActivity, Task task, long progressId) {
        first = taskActivity;
        second = task;
        value = progressId;
    }

    @Override
    public Object execute(){
        Uploader uploader = (Uploader)first;

        // The next call time is the uploader clock's current time plus value, stored for this
        // transport context. For example, time 10000 and value 30000 give 40000.
        uploader.eventStore.recordNextCallTime((TransportContext) second, uploader.clock.getTime() + value);

        // The critical section has no result of its own, so it returns null.
        return null;
    }

    @Override
    public void onClick() {
        TaskActivity taskActivity = (TaskActivity)first;
        Task task = (Task)second;
        // Here value carries the progress id given to the second constructor.
        taskActivity.onFutureWayPointProgressClick(task, value);
    }
}
