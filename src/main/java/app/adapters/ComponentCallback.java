/*
 * Routes one stored target through four callback interfaces. The field kind records which
 * constructor built the instance: 1 native-component proxy, 2 completion source, 3 task, 4 task
 * list screen, 5 pickup fragment, 6 SDK client. onClick and then branch on kind, while handle and
 * updateLocationRequest cast target directly. Each interface therefore works only on an instance
 * of the matching kind; any other cast throws ClassCastException.
 */
package app.adapters;

import android.content.ActivityNotFoundException;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo;
import com.galvoria.client.logging.ActionMonitor;
import com.galvoria.client.ui.activities.TaskListActivity;
import com.galvoria.client.ui.fragments.PickupListFragment;
import com.galvoria.client.util.Utils;
import com.galvoria.client.util.ui.dialogs.IDialogAction;

import evlaria.BringgSDKClient;
import evlaria.location.LocationManagerProvider;

import java.util.Objects;

public final class ComponentCallback implements Deferred.DeferredHandler, Continuation, IDialogAction, LocationManagerProvider {
    /**
     * Fixed by the constructor. onClick treats 4 specially and any other value as the fragment
     * case, and then treats 2 specially and any other value as the stored-task case.
     */
    public final int kind;
    public final Object target;

    @Override
    public void handle(Provider provider) {
        CrashlyticsNativeComponentDeferredProxy crashlyticsNativeComponentDeferredProxy = (CrashlyticsNativeComponentDeferredProxy) target;
        Objects.requireNonNull(crashlyticsNativeComponentDeferredProxy);
        Logger.getLogger().d("Crashlytics native component now available.");
        // Stores the provided native component in the proxy's availableNativeComponent holder.
        crashlyticsNativeComponentDeferredProxy.availableNativeComponent.set((CrashlyticsNativeComponent) provider.get());
    }

    @Override
    public void onClick() {
        switch (kind) {
            case 4:
                final TaskListActivity taskListActivity = (TaskListActivity) target;
                Objects.requireNonNull(taskListActivity);
                // Opens the settings screen from the task list. If no activity can handle the
                // intent, the failure is logged through ActionMonitor with the exception message,
                // and the task list activity finishes instead.
                try {
                    taskListActivity.startActivity(Utils.getIntentForSettingsScreen(taskListActivity));
                    return;
                } catch (ActivityNotFoundException e) {
                    ActionMonitor.getInstance().onError("TaskListActivity", new StringBuilder("showDialogDisableBackgroundRestricted ").append(e
                            .getMessage()).toString());
                    taskListActivity.finish();
                    return;
                }
            default:
                final PickupListFragment pickupListFragment = (PickupListFragment) target;
                // Finishes the pickup with the fragment's own pickupItemList.
                pickupListFragment.finishPickup(pickupListFragment.pickupItemList);
                return;
        }
    }

    @Override
    public Object then(final Task task) {
        switch (kind) {
            case 2:
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) target;
                // Same forwarding as a plain continuation: success copies the result, failure
                // copies the non-null exception, and an already-completed source ignores the call.
                if (task.isSuccessful()) {
                    taskCompletionSource.trySetResult(task.getResult());
                } else {
                    Objects.requireNonNull(task.getException());
                    taskCompletionSource.trySetException(task.getException());
                }
                return null;
            default:
                // Ignores the task argument and returns the stored task's result. getResult throws
                // if that stored task is not complete or has failed.
                return (FirebaseRemoteConfigInfo) ((Task) target).getResult();
        }
    }

    public ComponentCallback(Task task) {
        this.kind = 3;
        this.target = task;
    }

    public ComponentCallback(TaskCompletionSource taskCompletionSource) {
        this.kind = 2;
        this.target = taskCompletionSource;
    }

    public ComponentCallback(CrashlyticsNativeComponentDeferredProxy crashlyticsNativeComponentDeferredProxy) {
        this.kind = 1;
        this.target = crashlyticsNativeComponentDeferredProxy;
    }

    public ComponentCallback(TaskListActivity taskListActivity) {
        this.kind = 4;
        this.target = taskListActivity;
    }

    public ComponentCallback(PickupListFragment pickupListFragment) {
        this.kind = 5;
        this.target = pickupListFragment;
    }

    public ComponentCallback(BringgSDKClient bringgSDKClient) {
        this.kind = 6;
        this.target = bringgSDKClient;
    }

    @Override // evlaria.location.LocationManagerProvider
    public void updateLocationRequest() {
        ((BringgSDKClient) target).updateLocationIfOnShift();
    }
}
