/*
 * Packs two objects and a type code into one object that can act as any of eleven callback
 * interfaces. These cover uploads, deferred providers, crash report scheduling, remote config
 * fetches, shift ending, dialog actions, phone login, endpoint changes, home region changes,
 * stored request loading and location settings checks. Each of the fourteen constructors sets type
 * to a distinct value from 0 to 13 and fixes what first and second hold. Every interface method
 * except onClick ignores type and casts first and second to its own constructor's types, so
 * callers must invoke only the method that matches the constructor they used.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.crashlytics.internal.common.CrashlyticsReportWithSessionId;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigFetchThrottledException;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.google.firebase.remoteconfig.internal.ConfigMetadataClient;
import com.galvoria.client.controllers.BringgApp;
import com.galvoria.client.controllers.PermissionsManager;
import com.galvoria.client.controllers.StateManager;
import com.galvoria.client.ui.activities.TaskActivity;
import com.galvoria.client.ui.fragments.WayPointFragment;
import com.galvoria.client.util.NavigationUtil;
import com.galvoria.client.util.ui.ForegroundAwareContext;
import com.galvoria.client.util.ui.dialogs.IDialogAction;

import evlaria.OnShiftEndedEventListener;
import evlaria.account.EndPointChangeListener;
import evlaria.account.LoginResponse;
import evlaria.account.LoginResponseFetcher;
import evlaria.account.UserAccount;
import evlaria.connection.http.base.RequestQueue;
import evlaria.connection.http.models.WrappedRequest;
import evlaria.location.GoogleApiTaskErrorListener;
import evlaria.location.geofence.BringgGeofence;
import evlaria.location.geofence.HomeGeofence;
import evlaria.location.home.HomeStateHelper;
import evlaria.location.regiondetection.MonitoredRegion;
import evlaria.location.updates.LocationManager;
import evlaria.logging.BringgLog;
import evlaria.models.tasks.Task;
import evlaria.models.tasks.Waypoint;
import evlaria.storage.cachestorage.RequestCacheDB;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class SwitchCallback
        implements Deferred.DeferredHandler,
        SynchronizationGuard.CriticalSection,
        TransportScheduleCallback,
        OnShiftEndedEventListener,
        Continuation,
        IDialogAction,
        LoginResponseFetcher,
        EndPointChangeListener,
        MonitoredRegion.OnRegionChangedCallback,
        RequestCacheDB.DataBaseCallBack,
        OnCompleteListener {

    /**
     * first and second hold the two constructor arguments in order, and their types depend on
     * which constructor was used.
     */
    public final Object first;
    public final Object second;
    // identifies the constructor used, selects the behaviour of onClick
    public final int type;

    /**
     * Type 0: execute marks this uploaded batch as successful.
     */
    public SwitchCallback(Uploader uploader, Iterable iterable) {
        this.type = 0;
        first = uploader;
        second = iterable;
    }

    /**
     * Type 1: combines two deferred handlers so both receive the same provider.
     */
    public SwitchCallback(Deferred.DeferredHandler firstHandler, Deferred.DeferredHandler secondHandler) {
        this.type = 1;
        first = firstHandler;
        second = secondHandler;
    }

    /**
     * Type 2: completes the given task source once the report has been scheduled.
     */
    public  SwitchCallback(TaskCompletionSource<CrashlyticsReportWithSessionId> taskCompletionSource, CrashlyticsReportWithSessionId crashlyticsReportWithSessionId) {
        this.type = 2;
        first = taskCompletionSource;
        second = crashlyticsReportWithSessionId;
    }

    /**
     * Type 3: records the outcome of a remote config fetch started at date.
     */
    public SwitchCallback(ConfigFetchHandler configFetchHandler, Date date) {
        this.type = 3;
        first = configFetchHandler;
        second = date;
    }

    /**
     * Type 4: serves the shift-ended listener.
     */
    public SwitchCallback(BringgApp bringgApp, StateManager stateManager) {
        this.type = 4;
        first = bringgApp;
        second = stateManager;
    }

    /**
     * Types 5 to 8 are dialog actions, and onClick tells them apart by type.
     */
    public SwitchCallback(PermissionsManager permissionsManager, Activity activity) {
        this.type = 5;
        first = permissionsManager;
        second = activity;
    }

    public SwitchCallback(TaskActivity taskActivity, Task task) {
        this.type = 6;
        first = taskActivity;
        second = task;
    }

    public SwitchCallback(ForegroundAwareContext foregroundAwareContext, Waypoint waypoint) {
        this.type = 7;
        first = foregroundAwareContext;
        second = waypoint;
    }

    public SwitchCallback(WayPointFragment wayPointFragment, Waypoint waypoint) {
        this.type = 8;
        first = wayPointFragment;
        second = waypoint;
    }

    /**
     * Type 9: supplies the app id added to phone logins.
     */
    public SwitchCallback(UserAccount userAccount, String appId) {
        this.type = 9;
        first = userAccount;
        second = appId;
    }

    /**
     * Type 10 wraps an endpoint listener, type 11 a request-loading callback, type 12 a home
     * geofence event, and type 13 a location settings check.
     */
    public SwitchCallback(UserAccount userAccount, EndPointChangeListener endPointChangeListener) {
        this.type = 10;
        first = userAccount;
        second = endPointChangeListener;
    }

    public SwitchCallback(RequestQueue requestQueue, RequestQueue.RequestsLoadedCallback requestsLoadedCallback) {
        this.type = 11;
        first = requestQueue;
        second = requestsLoadedCallback;
    }

    public SwitchCallback(HomeStateHelper homeStateHelper, HomeGeofence homeGeofence) {
        this.type = 12;
        first = homeStateHelper;
        second = homeGeofence;
    }

    public SwitchCallback(LocationManager locationManager, GoogleApiTaskErrorListener googleApiTaskErrorListener) {
        this.type = 13;
        first = locationManager;
        second = googleApiTaskErrorListener;
    }

    @Override
    public Object execute() {
        Uploader uploader = (Uploader)first;

        // Marks every event in the stored batch as sent. The critical section has no result, so it
        // returns null.
        uploader.eventStore.recordSuccess((Iterable)second);

        return null;
    }

    @Override
    public void handle(Provider provider) {
        Deferred.DeferredHandler firstHandler = (Deferred.DeferredHandler) first;
        Deferred.DeferredHandler secondHandler = (Deferred.DeferredHandler) second;
        // The first handler runs before the second, and both receive the same provider. An
        // exception from the first stops the second from running.
        firstHandler.handle(provider);
        secondHandler.handle(provider);
    }

    @Override
    public void onSchedule(Exception exception) {
        TaskCompletionSource<CrashlyticsReportWithSessionId> taskCompletionSource = (TaskCompletionSource<CrashlyticsReportWithSessionId>) first;
        CrashlyticsReportWithSessionId crashlyticsReportWithSessionId = (CrashlyticsReportWithSessionId) second;

        // A non-null exception fails the task; otherwise the task resolves with the stored report.
        // The try variants leave an already completed task unchanged instead of throwing.
        if (exception != null) {
            taskCompletionSource.trySetException(exception);
        } else {
            taskCompletionSource.trySetResult(crashlyticsReportWithSessionId);
        }
    }

    @Override
    public void onShiftEnded() {
        BringgApp bringgApp = (BringgApp) first;
        StateManager stateManager = (StateManager) second;

        // Local shift state is ended before the application is notified, so the app-level handler
        // sees the state manager already off shift.
        stateManager.endShiftLocally();

        bringgApp.onShiftEnd();
    }

    /**
     * Records the fetch outcome in the metadata preferences and returns the same task, so the next
     * step in the chain sees the original result or failure.
     */
    @Override
    public Object then(com.google.android.gms.tasks.Task task) {
        ConfigFetchHandler fetchHandler = (ConfigFetchHandler) first;
        Date date = (Date) second;
        if (task.isSuccessful()) {
            ConfigMetadataClient configMetadataClient = fetchHandler.metadataClient;
            // Every write is made while holding the lock of configMetadataClient.metadataLock.
            synchronized (configMetadataClient.metadataLock) {
                // On success, status -1 is written together with the fetch start date as the last
                // fetch time. The failure branches below write only the status: 2 for a throttled
                // fetch and 1 for any other exception. apply writes asynchronously.
                configMetadataClient.metadata.edit().putInt("last_fetch_status", -1).putLong("last_fetch_time_in_millis", date.getTime()).apply();
            }
        } else {
            Exception exception = task.getException();
            // A failed task with no exception writes nothing, so the previous status stays in
            // place.
            if (exception != null) {
                if (exception instanceof FirebaseRemoteConfigFetchThrottledException) {
                    ConfigMetadataClient configMetadataClient = fetchHandler.metadataClient;
                    synchronized (configMetadataClient.metadataLock) {
                        configMetadataClient.metadata.edit().putInt("last_fetch_status", 2).apply();
                    }
                } else {
                    ConfigMetadataClient configMetadataClient = fetchHandler.metadataClient;
                    synchronized (configMetadataClient.metadataLock) {
                        configMetadataClient.metadata.edit().putInt("last_fetch_status", 1).apply();
                    }
                }
            }
        }
        return task;
    }

    @Override
    public void onClick() {
        // Only this method branches on type. Types 5, 6 and 7 have their own cases, and the
        // default branch serves the WayPointFragment constructor, type 8.
        switch (type) {
            case 5: {
                PermissionsManager permissionsManager = (PermissionsManager) first;
                Activity activity = (Activity) second;
                // The overlay settings screen opens only when the permissions manager says the
                // permission should be requested. Its result returns to the activity with request
                // code 5843.
                if(permissionsManager.shouldRequestOverlayPermission(activity)) {
                    Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                    intent.setData(Uri.parse("package:com.example.client"));
                    activity.startActivityForResult(intent, 5843);
                }
                break;
            }
            case 6: {
                TaskActivity taskActivity = (TaskActivity) first;
                Task task = (Task) second;
                // Passes the stored activity and task to a static TaskActivity helper.
                TaskActivity.onTaskDialogAction(taskActivity, task);
                break;
            }
            case 7: {
                ForegroundAwareContext foregroundAwareContext = (ForegroundAwareContext) first;
                Waypoint waypoint = (Waypoint) second;
                // The foreground-aware context is cast to Context so navigation toward the
                // waypoint can start.
                NavigationUtil.navigateAction((Context) foregroundAwareContext, waypoint);
                break;
            }
            default: {
                WayPointFragment wayPointFragment = (WayPointFragment) first;
                Waypoint waypoint = (Waypoint) second;
                WayPointFragment.WayPointFragmentInteractionListener listener = wayPointFragment.mListener;
                // mListener is read once into a local and checked for null, so a fragment with no
                // listener ignores the click.
                if (listener != null) {
                    listener.onMessageCustomer(waypoint);
                    break;
                }
                break;
            }
        }
    }

    /**
     * Handles the result of a location settings check. The manager's pending settings task is
     * cleared at the end on every outcome.
     */
    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        LocationManager locationManager = (LocationManager) first;
        GoogleApiTaskErrorListener googleApiTaskErrorListener = (GoogleApiTaskErrorListener) second;
        Exception exception = task.getException();
        // An ApiException marks GPS unavailable only when an error listener was given. With a null
        // listener, availability is left unchanged on this path.
        if (exception instanceof ApiException) {
            if (googleApiTaskErrorListener != null) {
                ApiException apiException = (ApiException) exception;
                locationManager.setGpsAvailable(false);
                // Only RESOLUTION_REQUIRED is passed to the listener, and a ClassCastException
                // thrown inside the listener is ignored.
                if (apiException.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
                    try {
                        googleApiTaskErrorListener.onGoogleApiTaskError(apiException);
                    } catch (ClassCastException unused) {
                    }
                }
            }
        }
        // On success, availability is set again from the response. It is true only when GPS is
        // both present and usable, so present but unusable gives false.
        if (task.isSuccessful()) {
            LocationSettingsStates locationSettingsStates = ((LocationSettingsResponse) task.getResult()).getLocationSettingsStates();
            locationManager.setGpsAvailable(locationSettingsStates.isGpsPresent() && locationSettingsStates.isGpsUsable());
        }
        locationManager.pendingSettingsTask = null;
    }

    @Override
    public void onEndpointSaved() {
        UserAccount userAccount = (UserAccount) first;
        EndPointChangeListener endPointChangeListener = (EndPointChangeListener) second;
        // The account's region is refreshed from the saved endpoint settings before the wrapped
        // listener is told the endpoint was saved.
        userAccount.updateRegion(userAccount.endpointSettings.getRegion());
        endPointChangeListener.onEndpointSaved();
    }

    @Override
    public LoginResponse login(String phoneNumber, String pin, String pushToken) {
        UserAccount userAccount = (UserAccount) first;
        String appId = (String) second;
        // Phone login goes through the account's auth API with the stored app id added to the
        // three given values. Its response is returned unchanged.
        return userAccount.authApi.loginWithPhone(phoneNumber, pin, pushToken, appId);
    }

    @Override
    public void onRegionChanged() {
        HomeStateHelper homeStateHelper = (HomeStateHelper) first;
        HomeGeofence homeGeofence = (HomeGeofence) second;
        // whether this home transition is reported as a geofence trigger
        boolean report = true;
        // The transition is reported in only two cases. For an exit on an exit-home geofence, the
        // home must have a pending fallback item or be marked in home; for any other exit, the
        // request must be a beacon-service exit geofence and the home must be at its home area.
        // For an enter on an entered-home geofence, the home must have no pending fallback item
        // and not be in home; for any other enter, the request must be a beacon-service enter
        // geofence with the home not at its home area. For example, an enter on an entered-home
        // geofence while already in home is dropped.
        if (!(homeGeofence.isExitTransition() && (homeStateHelper.homeState.isExitHomeGeofence(homeGeofence.getRequestId()) ? (homeStateHelper.homeState.hasPendingFallbackItemFromHome(homeGeofence.getHomeId()) || homeStateHelper.homeState.isInHome(homeGeofence.getHomeId())) : (homeStateHelper.homeState.isExitHomeGeofenceForBeaconService(homeGeofence.getRequestId()) && homeStateHelper.homeState.isAtHomeArea(homeGeofence.getHomeId())))) && !(homeGeofence.isEnterTransition() && (homeStateHelper.homeState.isEnteredHomeGeofence(homeGeofence.getRequestId()) ? (!homeStateHelper.homeState.hasPendingFallbackItemFromHome(homeGeofence.getHomeId()) && !homeStateHelper.homeState.isInHome(homeGeofence.getHomeId())) : (homeStateHelper.homeState.isEnteredHomeGeofenceForBeaconService(homeGeofence.getRequestId()) && !homeStateHelper.homeState.isAtHomeArea(homeGeofence.getHomeId()))))) {
            report = false;
        }
        if (!report) {
            return;
        }
        // The label is used only in the log. A reported region is converted to a GPS geofence and
        // passed to the helper's geofence listener.
        String transition = homeGeofence.isEnterTransition() ? "enter" : homeGeofence.isExitTransition() ? "exit" : "unknown";
        BringgLog.info("HomeStateHelper", "home " + transition + " monitored region trigger geofence for " + homeGeofence);
        BringgGeofence gpsGeofence = BringgGeofence.Companion.gpsGeofence(homeGeofence);
        homeStateHelper.geofenceListener.onGeofenceTriggered(gpsGeofence);
    }

    @Override
    public void onRequestsLoadedFromDB(List list) {
        RequestQueue requestQueue = (RequestQueue)first;
        RequestQueue.RequestsLoadedCallback requestsLoadedCallback = (RequestQueue.RequestsLoadedCallback)second;

        // The queue is emptied first, so the loaded requests replace whatever it held.
        requestQueue.queue.clear();

        if(list.isEmpty()) {
            BringgLog.info("RequestQueue", "request queue loaded, no stored requests");
        } else {
            for(Iterator iterator = list.iterator(); iterator.hasNext();){
                WrappedRequest request = (WrappedRequest)iterator.next();
                if(requestQueue.shouldBeUniqueInQueue(request.getMethod(), request.getUrl())) {
                    // For requests that must be unique per method and URL, a false from adding to
                    // uniqueRequests means a matching request was already loaded. That duplicate
                    // is skipped entirely.
                    if(!requestQueue.uniqueRequests.add(request)) {
                        continue;
                    }
                }

                // A rejected offer is only logged. The request is still checked for the pending
                // list and logged as loaded.
                if(!requestQueue.queue.offer(request))
                    BringgLog.error("RequestQueue", "queue can't insert stored request=" + request + ", queue size=" + requestQueue.queue.size());
                if(RequestQueue.shouldBePendingRequest(request))
                    requestQueue.addPendingRequest(request);
                BringgLog.info("RequestQueue", (new StringBuilder()).append("request queue loaded stored request ").append(request).toString());
            }
        }

        // The callback runs once after loading, including when the list was empty.
        requestsLoadedCallback.onLoadingDone();
    }
}
