/*
 * Adapts one wrapped object to four unrelated callback interfaces: the constructor argument is
 * kept in target, and each interface method casts target to the one type it works on. An event
 * store serves execute, a state manager serves the left-home listener, a remote config object
 * serves the task continuation, and a task list fragment serves item clicks. Only the method that
 * matches the constructor used may be called, because any other method's cast would throw a
 * ClassCastException.
 */
package app.callbacks;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.abt.AbtException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.galvoria.client.controllers.StateManager;
import com.galvoria.client.ui.adapters.tasklist.RunsAdapter;
import com.galvoria.client.ui.fragments.TaskListFragment;

import evlaria.listeners.OnLeftHomeListener;
import evlaria.logging.BringgLog;
import evlaria.models.TaskComparable;

import org.json.JSONArray;
import org.json.JSONException;

public final class ForwardingCallback
        implements SynchronizationGuard.CriticalSection,
        Continuation,
        OnLeftHomeListener,
        RunsAdapter.ItemClickListener {

    /**
     * Holds whichever of the four constructor arguments was given. Its runtime type decides which
     * interface method can be used.
     */
    public final Object target;

    public ForwardingCallback(StateManager stateManager) {
        this.target = stateManager;
    }

    public ForwardingCallback(EventStore eventStore) {
        this.target = eventStore;
    }

    public ForwardingCallback(FirebaseRemoteConfig firebaseRemoteConfig) {
        this.target = firebaseRemoteConfig;
    }

    public ForwardingCallback(TaskListFragment taskListFragment) {
        this.target = taskListFragment;
    }

    @Override
    public Object execute() {
        // Runs as a synchronization-guard critical section and returns the store's cleanUp result
        // as the section's value.
        return ((EventStore)target).cleanUp();
    }

    /**
     * Starts the next task automatically when the user leaves home, passing 1 to the state
     * manager.
     */
    @Override
    public void onUserLeftHome() {
        ((StateManager)target).autoStartNextTask(1);
    }

    /**
     * Completion step for a task whose result is the activated config container. It returns
     * Boolean true whenever the task succeeded, even if the experiments could not be parsed, and
     * false otherwise.
     */
    @Override
    public Object then(Task task) {
        boolean successful;
        FirebaseRemoteConfig config = (FirebaseRemoteConfig) target;

        if(task.isSuccessful()) {
            // The fetched-configs cache is emptied as soon as the task succeeds and before the
            // result is inspected, so it is cleared even when the result is null.
            config.fetchedConfigsCache.clear();

            if (task.getResult() == null) {
                Log.e(FirebaseRemoteConfig.TAG, "Activated configs written to disk are null.");
            } else {
                // The experiments array from the activated container is converted to info maps and
                // handed in one call to replaceAllExperiments.
                JSONArray activeAbtExperiments = ((ConfigContainer) task.getResult()).getAbtExperiments();
                // With config.firebaseAbt null, experiments are skipped and the task still counts as
                // successful.
                if (config.firebaseAbt != null) {
                    try {
                        config.firebaseAbt.replaceAllExperiments(
                                FirebaseRemoteConfig.toExperimentInfoMaps(activeAbtExperiments));
                    } catch (JSONException e) {
                        // A malformed experiments array is only logged, and the method still goes
                        // on to report success.
                        Log.e(FirebaseRemoteConfig.TAG, "Could not parse ABT experiments from the JSON response.", e);
                    } catch (AbtException e2) {
                        //Empty catch block
                    }
                }
            }
            successful = true;
        }else{
            successful = false;
        }

        return successful;
    }

    @Override
    public void onItemViewClicked(View view) {
        TaskListFragment taskListFragment = (TaskListFragment)target;

        // NO_POSITION comes back when the clicked view has no adapter position, and such a click
        // is ignored.
        int childAdapterPosition = taskListFragment.taskRecyclerView.getChildAdapterPosition(view);

        if(childAdapterPosition != RecyclerView.NO_POSITION) {
            // The expandable item manager turns the flat adapter position into a packed
            // group/child position.
            long expandablePosition = taskListFragment.expandableItemManager.getExpandablePosition(childAdapterPosition);

            // A child part equal to NO_POSITION means the row is a group header, so the list only
            // scrolls to it. Any other value means a task row, and the task stored in the view's
            // tag is passed on through the fragment callback.
            if(RecyclerViewExpandableItemManager.getPackedPositionChild(expandablePosition) == RecyclerView.NO_POSITION) {
                taskListFragment.taskRecyclerView.scrollToPosition(childAdapterPosition);
            } else if(taskListFragment.callback != null) {
                taskListFragment.callback.onItemChosen((TaskComparable) view.getTag());
            } else {
                // A null callback means no listener is attached, so the click is logged and
                // dropped.
                BringgLog.error("TaskListFragment", "click on task list item called after fragment detached, callback = null");
            }
        }
    }
}
