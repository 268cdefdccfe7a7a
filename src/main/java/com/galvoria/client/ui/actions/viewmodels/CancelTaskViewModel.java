/*
 * Holds the task being cancelled and a single LiveData of Event results. Either init stores the
 * task and returns that same LiveData, so the screen observes it before it calls cancelTask.
 * cancelTask then posts Failure at once when no task is set. Otherwise it forwards the reason and
 * comment to the SDK's task actions executor and posts Success or Failure as its answer comes.
 */
package com.galvoria.client.ui.actions.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galvoria.client.R;
import com.galvoria.client.controllers.BringgApp;

import java.util.Arrays;
import java.util.List;

import evlaria.actions.ActionData;
import evlaria.models.tasks.Task;
import evlaria.util.event.Event;

/** The cancel flow of the task screen: the reasons offered and the cancellation of the task. */
public class CancelTaskViewModel extends AndroidViewModel {

    /** How a cancellation ended. */
    public abstract static class CancelTaskResult {
        public static final class Success extends CancelTaskResult {
        }

        public static final class Failure extends CancelTaskResult {
        }

        /** The cancellation waits for actions the driver must take first; the reasons are kept for it. */
        public static final class RequiredActions extends CancelTaskResult {
            private final String cancellationReason;
            private final String customReason;

            public RequiredActions(String cancellationReason, String customReason) {
                this.cancellationReason = cancellationReason;
                this.customReason = customReason;
            }

            public String getCancellationReason() {
                return cancellationReason;
            }

            public String getCustomReason() {
                return customReason;
            }
        }
    }

    /**
     * One instance lives as long as the model; calling init again swaps the task but keeps the
     * observers.
     */
    private final MutableLiveData<Event<CancelTaskResult>> result = new MutableLiveData<>();
    @Nullable
    public Task task;

    public CancelTaskViewModel(@NonNull Application application) {
        super(application);
    }

    @NonNull
    public LiveData<Event<CancelTaskResult>> init(@Nullable Task task) {
        this.task = task;
        return result;
    }

    /** The cancel flow started from an action of the task's waypoint. */
    @NonNull
    public LiveData<Event<CancelTaskResult>> init(@NonNull ActionData actionData) {
        // Looks the task up by the action's task id; if the lookup gives null, cancelTask reports
        // Failure.
        return init(((BringgApp) getApplication()).getContentManager().getTaskById(actionData.getTaskId()));
    }

    @NonNull
    public List<String> getReasons() {
        // The reasons come in the order of the cancel_task_reasons string array.
        return Arrays.asList(getApplication().getResources().getStringArray(R.array.cancel_task_reasons));
    }

    /**
     * Each value the executor's cancel LiveData emits becomes a new Event: true gives Success and
     * false gives Failure.
     */
    public void cancelTask(@NonNull String reason, @Nullable String comment) {
        // Without a task no cancel request is made, but the observer still gets a Failure.
        if (task == null) {
            result.setValue(new Event<>(new CancelTaskResult.Failure()));
            return;
        }
        ((BringgApp) getApplication()).getSDKClientInstance().taskActionsExecutor.cancel(task.getId(), reason, comment)
                .observeForever(cancelled -> result.setValue(new Event<>(cancelled ? new CancelTaskResult.Success() : new CancelTaskResult.Failure())));
    }
}
