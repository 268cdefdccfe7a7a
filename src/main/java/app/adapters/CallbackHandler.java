/*
 * Adapts one stored object to several callback interfaces: event store function,
 * deferred-component handler, task continuation, throttling-error listener and dialog action. Each
 * constructor stores its argument in target, and each interface method casts target to the type it
 * needs. The continuation, deferred handler, throttling listener and dialog action each match one
 * constructor, so an instance should be driven only through the interface that fits how it was
 * built. Calling any other method throws ClassCastException.
 */
package app.adapters;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.crashlytics.AnalyticsDeferredProxy;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.analytics.BlockingAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.BreadcrumbAnalyticsEventReceiver;
import com.google.firebase.crashlytics.internal.analytics.CrashlyticsOriginAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.galvoria.client.R;
import com.galvoria.client.content.res.BringgResources;
import com.galvoria.client.controllers.ErrorManager;
import com.galvoria.client.ui.activities.TaskActivity;
import com.galvoria.client.util.ui.dialogs.IDialogAction;

import evlaria.connection.http.models.WrappedResponse;
import evlaria.listeners.ThrottlingErrorListener;

import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import analytics.AnalyticsListener;

public final class CallbackHandler implements SQLiteEventStore.Function, Deferred.DeferredHandler, Continuation, ThrottlingErrorListener, IDialogAction {
    /**
     * Shared by every interface method; its runtime type decides which method can run without a
     * cast failure.
     */
    public final Object target;

    @Override
    public Object apply(Object database) {
        // Runs the SQL held in target, then purges events whose num_attempts has reached 16 or
        // more, both against the database passed in; the result is always null.
        String sql = (String) target;
        ((SQLiteDatabase) database).compileStatement(sql).execute();
        ((SQLiteDatabase) database).compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
        return null;
    }

    @Override
    public void handle(Provider provider) {
        // Runs when the deferred analytics connector is provided, and wires Crashlytics
        // breadcrumbs and event logging to it.
        AnalyticsDeferredProxy analyticsDeferredProxy = (AnalyticsDeferredProxy) target;
        Objects.requireNonNull(analyticsDeferredProxy);
        Logger.getLogger().d("AnalyticsConnector now available.");
        AnalyticsConnector analyticsConnector = (AnalyticsConnector) provider.get();
        CrashlyticsOriginAnalyticsEventLogger crashlyticsOriginAnalyticsEventLogger = new CrashlyticsOriginAnalyticsEventLogger(analyticsConnector);
        AnalyticsListener analyticsListener = new AnalyticsListener();
        // Tries the clx origin first. A null handle means registration failed, so the crash origin
        // is tried next, and a warning asks for a newer analytics SDK if that one succeeds.
        AnalyticsConnector.AnalyticsConnectorHandle registerAnalyticsConnectorListener = analyticsConnector.registerAnalyticsConnectorListener("clx", analyticsListener);
        if (registerAnalyticsConnectorListener == null) {
            Logger.getLogger().d("Could not register AnalyticsConnectorListener with Crashlytics origin.");
            registerAnalyticsConnectorListener = analyticsConnector.registerAnalyticsConnectorListener("crash", analyticsListener);
            if (registerAnalyticsConnectorListener != null) {
                Logger.getLogger().w("A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.");
            }
        }
        // Wiring happens only with a non-null handle from either origin; otherwise the proxy keeps
        // its current source and logger and only a warning is logged.
        if (registerAnalyticsConnectorListener != null) {
            Logger.getLogger().d("Registered Firebase Analytics listener.");
            BreadcrumbAnalyticsEventReceiver breadcrumbAnalyticsEventReceiver = new BreadcrumbAnalyticsEventReceiver();
            // Wraps the Crashlytics-origin logger so that logging an event blocks for at most 500
            // milliseconds.
            BlockingAnalyticsEventLogger blockingAnalyticsEventLogger = new BlockingAnalyticsEventLogger(crashlyticsOriginAnalyticsEventLogger, 500, TimeUnit.MILLISECONDS);
            // While holding the proxy's monitor, handlers already queued on the proxy move to the
            // new receiver and the proxy's source and logger are replaced. Code that synchronizes
            // on the proxy sees these changes as one step.
            synchronized (analyticsDeferredProxy) {
                Iterator<BreadcrumbHandler> it = analyticsDeferredProxy.breadcrumbHandlerList.iterator();
                while (it.hasNext()) {
                    breadcrumbAnalyticsEventReceiver.registerBreadcrumbHandler(it.next());
                }
                analyticsListener.breadcrumbReceiver = breadcrumbAnalyticsEventReceiver;
                analyticsListener.blockingLogger = blockingAnalyticsEventLogger;
                analyticsDeferredProxy.breadcrumbSource = breadcrumbAnalyticsEventReceiver;
                analyticsDeferredProxy.analyticsEventLogger = blockingAnalyticsEventLogger;
            }
        } else {
            Logger.getLogger().w("Could not register Firebase Analytics listener; a listener is already registered.");
        }
    }

    @Override
    public void handleThrottlingError(WrappedResponse wrappedResponse, String url) {
        ErrorManager errorManager = (ErrorManager) target;
        Objects.requireNonNull(errorManager);
        // A JSON body supplies the server's message; optString yields an empty string if the key
        // is absent. Without JSON, a localized too-many-requests text is reported for the same
        // url.
        JSONObject jsonContent = wrappedResponse.getJsonContent();
        if (jsonContent != null) {
            errorManager.onApiError(url, jsonContent.optString("message"));
        } else {
            errorManager.onApiError(url, BringgResources.INSTANCE.getString(R.string.error_too_many_requests));
        }
    }

    @Override
    public Object then(Task task) {
        // Mirrors the finished task into the completion source. The trySet calls return false
        // instead of throwing if the source is already complete, so a second outcome is ignored.
        // The continuation's own result is null.
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) target;
        if (task.isSuccessful()) {
            taskCompletionSource.trySetResult(task.getResult());
        } else {
            // A failed task is expected to carry an exception; this fails fast on null before
            // trySetException.
            Objects.requireNonNull(task.getException());
            taskCompletionSource.trySetException(task.getException());
        }
        return null;
    }

    public CallbackHandler(TaskCompletionSource taskCompletionSource) {
        this.target = taskCompletionSource;
    }

    public CallbackHandler(AnalyticsDeferredProxy analyticsDeferredProxy) {
        this.target = analyticsDeferredProxy;
    }

    public CallbackHandler(ErrorManager errorManager) {
        this.target = errorManager;
    }

    public CallbackHandler(TaskActivity taskActivity) {
        this.target = taskActivity;
    }

    @Override // com.galvoria.client.util.ui.dialogs.IDialogAction
    public void onClick() {
        // Delegates to TaskActivity's static handler with the activity stored at construction.
        TaskActivity.onDialogAction((TaskActivity) target);
    }
}
