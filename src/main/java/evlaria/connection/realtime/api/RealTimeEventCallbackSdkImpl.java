/*
 * Routes each realtime event, by exact name, to the SDK component that handles it. Task events go
 * to the task handler, waypoint updates to the waypoint handler, and runs, breaks, floating
 * inventory, admin messages and configuration changes to their own handlers. Some handlers get the
 * whole data object, some get only an id read from it, and the configuration and floating
 * inventory handlers get nothing but the call. Names with no case are logged and otherwise
 * ignored. RealTimeEventDispatcher calls this for every event it does not handle itself.
 */
package evlaria.connection.realtime.api;

import androidx.annotation.NonNull;

import evlaria.configuration.ConfigurationProvider;
import evlaria.content.announcements.AdminMessageStorage;
import evlaria.content.breaks.BreakRemoteEventHandler;
import evlaria.content.floating_inventory.FloatingInventoryRemoteEventHandler;
import evlaria.content.runs.RunsUpdatesHandler;
import evlaria.content.tasks.TaskRemovedEventHandler;
import evlaria.logging.BringgLog;

import org.json.JSONObject;

/**
 * The SDK's own handling of realtime events: tasks, waypoints, runs, breaks, floating inventory,
 * admin messages and configuration changes go to the components that keep them.
 */
public class RealTimeEventCallbackSdkImpl implements RealTimeEventCallback {
    public static final String TAG = "RealTimeEventCallbackSdkImpl";
    /**
     * The server's "event" value must equal these strings exactly, since the switch compares them
     * case-sensitively with equals.
     */
    public static final String EVENT_NEW_TASK = "task:new";
    public static final String EVENT_TASK_UPDATED = "task:updated";
    public static final String EVENT_TASK_REMOVED = "task:removed";
    public static final String EVENT_TASK_CANCELLED = "task:cancelled";
    public static final String EVENT_WAYPOINT_UPDATED = "way_point:updated";
    public static final String EVENT_ADMIN_MESSAGE = "admin_message:new";
    public static final String EVENT_CONFIGURATION_UPDATED = "configuration:updated";
    public static final String EVENT_RUN_UPDATED = "run:updated";
    public static final String EVENT_BREAK_UPDATED = "break:updated";
    public static final String EVENT_BREAK_REMOVED = "break:removed";
    public static final String EVENT_FLOATING_INVENTORY_UPDATED = "floating_inventory:updated";

    @NonNull
    public final RunsUpdatesHandler runsUpdatesHandler;
    @NonNull
    public final RemoteTaskEventHandler taskEventHandler;
    @NonNull
    public final RemoteWaypointEventHandler waypointEventHandler;
    @NonNull
    public final AdminMessageStorage adminMessageStorage;
    @NonNull
    public final ConfigurationProvider configurationProvider;
    @NonNull
    public final BreakRemoteEventHandler breakRemoteEventHandler;
    @NonNull
    public final TaskRemovedEventHandler taskRemovedEventHandler;
    @NonNull
    public final FloatingInventoryRemoteEventHandler floatingInventoryEventHandler;

    public RealTimeEventCallbackSdkImpl(@NonNull RunsUpdatesHandler runsUpdatesHandler,
                                        @NonNull RemoteTaskEventHandler taskEventHandler,
                                        @NonNull RemoteWaypointEventHandler waypointEventHandler,
                                        @NonNull AdminMessageStorage adminMessageStorage,
                                        @NonNull ConfigurationProvider configurationProvider,
                                        @NonNull BreakRemoteEventHandler breakRemoteEventHandler,
                                        @NonNull TaskRemovedEventHandler taskRemovedEventHandler,
                                        @NonNull FloatingInventoryRemoteEventHandler floatingInventoryEventHandler) {
        this.runsUpdatesHandler = runsUpdatesHandler;
        this.taskEventHandler = taskEventHandler;
        this.waypointEventHandler = waypointEventHandler;
        this.adminMessageStorage = adminMessageStorage;
        this.configurationProvider = configurationProvider;
        this.breakRemoteEventHandler = breakRemoteEventHandler;
        this.taskRemovedEventHandler = taskRemovedEventHandler;
        this.floatingInventoryEventHandler = floatingInventoryEventHandler;
    }

    @Override
    public void onRealTimeEvent(@NonNull String eventName, @NonNull JSONObject data) {
        // eventName is non-null by contract; the string switch would throw on null.
        switch (eventName) {
            case EVENT_NEW_TASK:
                taskEventHandler.onNewTask(data);
                break;
            case EVENT_TASK_UPDATED:
                taskEventHandler.onTaskUpdated(data);
                break;
            // A cancelled task is treated the same as a removed one: both remove the task by id.
            case EVENT_TASK_REMOVED:
            case EVENT_TASK_CANCELLED:
                // optLong gives 0 when "id" is missing, and the handler then receives task id 0.
                taskEventHandler.onTaskRemoved(data.optLong("id"));
                break;
            case EVENT_WAYPOINT_UPDATED:
                // The task id is read from "task_id" and the whole data object is passed as the
                // waypoint. For example, {"task_id": 12, ...} becomes onWaypointUpdated(12, data).
                waypointEventHandler.onWaypointUpdated(data.optLong("task_id"), data);
                break;
            case EVENT_ADMIN_MESSAGE:
                adminMessageStorage.onNewAdminMessage(data);
                break;
            case EVENT_CONFIGURATION_UPDATED:
                // The event's data is not used; the provider is only told to update from the
                // remote.
                configurationProvider.updateAppConfigurationFromRemote();
                break;
            case EVENT_RUN_UPDATED:
                runsUpdatesHandler.onRunUpdated(data);
                break;
            case EVENT_BREAK_UPDATED:
                breakRemoteEventHandler.onBreakUpdated(data);
                break;
            case EVENT_BREAK_REMOVED:
                // optLong gives 0 when "id" is missing.
                breakRemoteEventHandler.onBreakRemoved(data.optLong("id"));
                break;
            case EVENT_FLOATING_INVENTORY_UPDATED:
                // This is a signal only; the changed inventory is not passed on.
                floatingInventoryEventHandler.onFloatingInventoryChanged();
                break;
            default:
                // An unhandled name is not an error; the dispatcher still passes every event to
                // the app's callback.
                BringgLog.info(TAG, "no SDK handler for realtime event " + eventName);
                break;
        }
    }
}
