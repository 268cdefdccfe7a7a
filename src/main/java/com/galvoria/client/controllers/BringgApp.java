/*
 * The application object builds the app's shared objects in onCreate, in a fixed order where each
 * takes the ones made before it. Last comes the SDK client, which gets the task provider, the
 * content manager and this app for its callback roles. The client's listeners and observers are
 * then set for shift start and end, new orders, task-list changes, parking, chat, long requests
 * and analytics. Activity lifecycle callbacks count the started screens and remember the screen in
 * front; onShiftEnd and openLogin use that screen to decide what to open. Other code reaches the
 * app through getInstance, which returns null until onCreate begins.
 */
package com.galvoria.client.controllers;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvoria.client.R;
import com.galvoria.client.content.ApiManagerProvider;
import com.galvoria.client.content.ContentManager;
import com.galvoria.client.content.TasksContentManager;
import com.galvoria.client.content.TasksMemoryManager;
import com.galvoria.client.logging.analytics.AnalyticsProvider;
import com.galvoria.client.logging.analytics.AnalyticsUser;
import com.galvoria.client.logging.analytics.FirebaseAnalyticsProvider;
import com.galvoria.client.logging.analytics.event.AnalyticsEvent;
import com.galvoria.client.ui.activities.TaskActivity;
import com.galvoria.client.ui.activities.TaskListActivity;
import com.galvoria.client.ui.login.LoginActivity;
import com.galvoria.client.util.NotificationUtil;
import com.google.android.gms.location.LocationListener;

import app.adapters.CallbackHandler;
import app.callbacks.ForwardingCallback;
import app.callbacks.SwitchCallback;
import app.callbacks2.ChatAdminObserver;
import app.callbacks2.ChatNotificationHelper;
import app.callbacks2.LongProcessNotifier;
import app.callbacks2.MultiTargetObserver;
import app.callbacks2.ContentTaskProvider;
import evlaria.BringgSDKClient;
import evlaria.LeanBringgSDKFactory;
import evlaria.PermissionVerifier;
import evlaria.TaskActions;
import evlaria.account.LoginStateListener;
import evlaria.connection.http.api.ApiManager;
import evlaria.connection.realtime.api.RealTimeEventCallback;
import evlaria.content.infrastracture.AsyncDBAccessor;
import evlaria.contents.ParkingDrivingStateNotifier;
import evlaria.location.parking_detection.ParkingState;
import evlaria.logging.BringgLog;
import evlaria.models.configuration.Configuration;
import evlaria.models.tasks.Task;
import evlaria.notifications.RemoteTaskEventsCallback;
import evlaria.providers.NotificationProvider;
import evlaria.storage.kvs.SharedPreferencesWrapper;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The application: builds the task content, the state manager and the SDK client, and hands them
 * to the screens. It is also what the SDK asks of the host app: location permission, the shift
 * notification, the end of a session and the realtime events.
 */
public class BringgApp extends Application implements ApiManagerProvider, PermissionVerifier,
        NotificationProvider, LoginStateListener, RealTimeEventCallback {

    public static final String TAG = "BringgApp";
    public static final String SHIFT_NOTIFICATION_CHANNEL_ID = "shift";

    /**
     * Set at the start of onCreate and null before it; BringgResources and the chat screens reach
     * the app through it.
     */
    private static BringgApp instance;

    /**
     * Built during field initialization, before onCreate runs, with this app passed in.
     */
    public final ErrorManager errorManager = new ErrorManager(this);

    /**
     * There is at most one dialog at a time; showProgress replaces it and stopProgress drops it.
     */
    @Nullable
    private ProgressDialog progressDialog;

    /**
     * This field and the ones below without an initializer are assigned in onCreate and are null
     * until then.
     */
    public TasksMemoryManager tasksMemoryManager;
    public TasksContentManager tasksContentManager;
    public ContentManager contentManager;
    public StateManager stateManager;
    public AppStatusVerifier appStatusVerifier;
    public ContentTaskProvider taskProvider;
    public BringgSDKClient sdkClient;
    /** Hands each fix of the shift to the auto check-out. */
    public LocationListener statusVerifierListener;
    public AnalyticsProvider analyticsProvider;
    public final LockScreenSupervisor lockScreenSupervisor = new LockScreenSupervisor();
    public AppRatingController appRatingController;
    public PermissionsManager permissionsManager;
    /** Posts the unread chat messages while the chat is on. */
    @Nullable
    public ChatNotificationHelper chatNotificationHelper;
    /** Screens started and not stopped yet; 0 while the app is in the background. */
    public int startedActivities;
    /**
     * The screen currently resumed, or null between one screen's pause and the next one's resume.
     */
    @Nullable
    public Activity resumedActivity;
    /** Whether the screens' drawer toggle may be used; each DrawerActivity follows it. */
    public final MutableLiveData<Boolean> drawerEnabled = new MutableLiveData<>();
    /** The tasks offered to any driver (free), by id, as of the last change of the task list. */
    public final MutableLiveData<Map<Long, Task>> freeTasks = new MutableLiveData<>();

    public static BringgApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is stored first, so the constructors called below can already use
        // getInstance.
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                // When screen A opens screen B, B starts before A stops, so the count goes 1, 2, 1
                // and never falls to 0 during the switch.
                startedActivities++;
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                resumedActivity = activity;
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                // Clearing only on a matching pause keeps a late pause of an old screen from
                // wiping the newer screen that has already resumed.
                if (resumedActivity == activity) {
                    resumedActivity = null;
                }
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
        // On API 26 and up, notifications need their channel to exist before they can be posted.
        createChatNotificationChannel();
        // Each object below takes the ones built before it, so this order has to be kept.
        tasksMemoryManager = new TasksMemoryManager(this);
        tasksContentManager = new TasksContentManager(this, this, tasksMemoryManager);
        contentManager = new ContentManager(tasksContentManager);
        stateManager = new StateManager(this);
        permissionsManager = new PermissionsManager(this);
        appStatusVerifier = new AppStatusVerifier(this);
        // A single listener object is kept in the field, so the same instance is registered again
        // at each shift start.
        statusVerifierListener = appStatusVerifier::verify;
        taskProvider = new ContentTaskProvider(contentManager);
        // The cast assumes the factory returns a BringgSDKClient.
        sdkClient = (BringgSDKClient) LeanBringgSDKFactory.init(this, taskProvider, contentManager, this, this, this, this);
        // Location listeners are cleared when a shift ends, so the auto check-out joins each shift.
        // (The client's on-shift-started listener is one-shot: it is cleared after the first start.)
        sdkClient.isShiftActive().observeForever(active -> {
            // Boolean.TRUE.equals treats a null value, when nothing has been posted yet, the same
            // as false. observeForever has no lifecycle owner, so this observer lasts as long as
            // the process.
            if (Boolean.TRUE.equals(active)) {
                sdkClient.registerLocationListener(statusVerifierListener);
            }
        });
        sdkClient.setOnShiftEndedListener(new SwitchCallback(this, stateManager));
        sdkClient.setOnLeftHomeListener(new ForwardingCallback(stateManager));
        sdkClient.setThrottlingErrorListener(new CallbackHandler(errorManager));
        // A new order from the server is announced once; orders the app made itself (a merged
        // group) are already among the displayed alerts.
        sdkClient.setNotificationsUpdater(new RemoteTaskEventsCallback() {
            @Override
            public void onNewTask(@NonNull Task task) {
                // Set.add returns false for an id that is already present. Task 7 is announced on
                // its first arrival, and a second arrival of 7 posts nothing.
                if (AlertManager.displayedAlerts.add(task.getId())) {
                    // The notification id comes from Task.formatIdAsInteger, the same id
                    // AlertManager uses for the task's alarms.
                    NotificationUtil.notify(BringgApp.this, getString(R.string.new_task_notification),
                            new Intent(BringgApp.this, TaskListActivity.class).setAction(Intent.ACTION_VIEW).putExtra("taskId", task.getId()),
                            Task.formatIdAsInteger(task.getId()),
                            NotificationCompat.PRIORITY_HIGH);
                }
            }

            // Updated and removed orders post no notification.
            @Override
            public void onTaskUpdated(@NonNull Task task) {
            }

            @Override
            public void onTaskRemoved(long taskId) {
            }
        });
        // On each change the screens get a "task list updated" broadcast, and then the free-task
        // map is rebuilt.
        sdkClient.registerTaskListChangedListener(() -> {
            sendLocalAppBroadcast(new Intent("task list updated"));
            // A LinkedHashMap keeps the free tasks in the provider's list order.
            Map<Long, Task> free = new LinkedHashMap<>();
            for (Task task : sdkClient.getTaskProvider().getTaskList()) {
                if (task.isFree()) {
                    free.put(task.getId(), task);
                }
            }
            // postValue can be called from any thread and delivers on the main thread. Several
            // posts made before delivery keep only the last one.
            freeTasks.postValue(free);
        });
        // Driving and parking reach the screens as local broadcasts; the task screens lock while driving.
        sdkClient.registerParkingListener(state -> sendLocalAppBroadcast(new Intent(state == ParkingState.DRIVING
                ? "action_driving_detected" : "action_parking_detected").putExtra("triggered_by", ParkingDrivingStateNotifier.TAG)));
        // These observers also use observeForever and stay for the life of the process.
        sdkClient.chatLiveData().observeForever(new ChatAdminObserver(this));
        sdkClient.pendingTasksData.observeForever(new MultiTargetObserver(this));
        sdkClient.setLongProcessResponseCallbackForAllRequests(new LongProcessNotifier(this));
        // Built after the SDK client, because it needs both the client and the client's shared
        // preferences.
        appRatingController = new AppRatingController(this, getSharedPreferencesWrapper(), sdkClient);
        appRatingController.onAppOpen();
        analyticsProvider = new FirebaseAnalyticsProvider(this);
        // Analytics events and shift events both go through reportAnalyticsEvent.
        sdkClient.setAnalyticsEventReporter(this::reportAnalyticsEvent);
        sdkClient.setShiftEventReporter(this::reportAnalyticsEvent);
        BringgLog.info(TAG, "application created");
    }

    /** The SDK's events go to analytics, with the user's properties, unless the user is not reported. */
    public void reportAnalyticsEvent(@NonNull String eventName, @NonNull Map<String, Object> params) {
        // The user is built again for each event from the client's current state and region.
        AnalyticsUser user = new AnalyticsUser(sdkClient, sdkClient.getRegion());
        if (!user.getShouldReportToAnalytics()) {
            return;
        }
        for (Map.Entry<String, Object> property : user.getProperties().entrySet()) {
            // A null property stays null, and any other value is written with String.valueOf, so 3
            // becomes "3". Properties are set before the event is logged.
            analyticsProvider.setUserProperty(property.getKey(), property.getValue() == null ? null : String.valueOf(property.getValue()));
        }
        analyticsProvider.log(new AnalyticsEvent(eventName, params));
    }

    /** Unread chat messages are posted on the "chat" channel. */
    public void createChatNotificationChannel() {
        // Channels only exist from API 26 (O) on; older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("chat", getString(R.string.chat_title),
                    NotificationManager.IMPORTANCE_HIGH);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    @NonNull
    public BringgSDKClient getSDKClientInstance() {
        return sdkClient;
    }

    @NonNull
    public ContentTaskProvider getTaskProvider() {
        return taskProvider;
    }

    @NonNull
    public Configuration getConfig() {
        return sdkClient.getConfiguration();
    }

    @NonNull
    public StateManager getStateManager() {
        return stateManager;
    }

    @NonNull
    public ContentManager getContentManager() {
        return contentManager;
    }

    @NonNull
    public AppStatusVerifier getAppStatusVerifier() {
        return appStatusVerifier;
    }

    @NonNull
    public LockScreenSupervisor getLockScreenSupervisor() {
        return lockScreenSupervisor;
    }

    @NonNull
    public VoiceAssistancePreference getVoiceAssistancePreference() {
        // A new preference object is made on each call, over the client's shared preferences.
        return new VoiceAssistancePreference(getSharedPreferencesWrapper());
    }

    /** The number of screens started; 0 while the app is in the background. */
    public int getForegroundState() {
        return startedActivities;
    }

    @Nullable
    public Location getLastLocation() {
        return sdkClient.getLastLocation();
    }

    @NonNull
    public AsyncDBAccessor getStorageHandler() {
        return sdkClient.getStorageHandler();
    }

    @NonNull
    public SharedPreferencesWrapper getSharedPreferencesWrapper() {
        return sdkClient.getSharedPreferencesWrapper();
    }

    @NonNull
    public TaskActions getTaskActions() {
        return sdkClient.getTaskActions();
    }

    @NonNull
    @Override
    public ApiManager getHttpApiManager() {
        return sdkClient.getApi();
    }

    @Override
    public boolean hasLocationPermission() {
        // Only fine location counts; a grant of coarse location alone returns false.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @NonNull
    @Override
    public Notification getShiftNotification(@NonNull Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            // The channel is created on each call; IMPORTANCE_LOW keeps the ongoing shift
            // notification from making a sound.
            manager.createNotificationChannel(new NotificationChannel(SHIFT_NOTIFICATION_CHANNEL_ID,
                    context.getString(R.string.shift_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means every call updates the same PendingIntent.
        // An explicit mutability flag is required from API 31.
        PendingIntent openTaskList = PendingIntent.getActivity(context, 0, new Intent(context, TaskListActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setOngoing keeps the driver from swiping the shift notification away.
        return new NotificationCompat.Builder(context, SHIFT_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.logo_placeholder)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.shift_notification_text))
                .setContentIntent(openTaskList)
                .setOngoing(true)
                .build();
    }

    @NonNull
    public PermissionsManager getPermissionsManager() {
        return permissionsManager;
    }

    /** The shift was ended from elsewhere: a task screen in front gives way to the task list. */
    public void onShiftEnd() {
        BringgLog.info(TAG, "shift ended remotely");
        // Only a task screen in front is replaced; other screens stay. NEW_TASK is required
        // because the activity is started from the application context.
        if (resumedActivity instanceof TaskActivity) {
            startActivity(new Intent(this, TaskListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }

    @Override
    public void onLoggedOut() {
        BringgLog.info(TAG, "logged out");
        openLogin();
    }

    @Override
    public void onAuthenticationError() {
        BringgLog.error(TAG, "the server refused the session, logging in again");
        openLogin();
    }

    /** Opens the login screen, unless it is the screen in front (a new login clears the session first). */
    private void openLogin() {
        // The local shift is ended even when the login screen is already in front.
        stateManager.endShiftLocally();
        // Leaving when login is in front avoids opening a second one; otherwise CLEAR_TASK drops
        // every screen behind the new login.
        if (resumedActivity instanceof LoginActivity) {
            return;
        }
        startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /** Each realtime event goes to the screens as a local broadcast named after it, with its data. */
    @Override
    public void onRealTimeEvent(@NonNull String eventName, @NonNull JSONObject data) {
        // The data goes into the intent as a JSON string, because an intent extra cannot hold a
        // JSONObject; receivers read it back from "data".
        sendLocalAppBroadcast(new Intent(eventName).putExtra("data", data.toString()));
    }

    public void sendLocalAppBroadcast(@NonNull Intent intent) {
        // LocalBroadcastManager delivers only to receivers registered in this process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void showProgress(@NonNull Activity activity) {
        // Any earlier dialog is closed first, so only one is ever shown. A finishing activity gets
        // no dialog.
        stopProgress();
        if (activity.isFinishing()) {
            return;
        }
        progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        // The dialog can't be cancelled, so only stopProgress closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void stopProgress() {
        if (progressDialog != null) {
            // The dialog is dismissed only if it is showing, but the reference is dropped either
            // way, so the activity is not held.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }
}
