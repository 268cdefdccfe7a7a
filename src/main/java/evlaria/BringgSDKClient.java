/*
 * Builds the SDK's storage, network, location, geofence, task and shift components in dependency
 * order, and hands this one instance to most of them through the provider and listener interfaces
 * it implements. The shift lifecycle drives most runtime state. When the foreground service
 * reports back, the ResultReceiver callback starts the location listeners, geofences, Bluetooth
 * detection and the realtime connection, and stopShiftDependentMonitors undoes that work when the
 * shift ends. Login state flows through onCredentialsUpdated and logoutLocally, which set the
 * authenticated flag that gates configuration reads, polling, push registration and location
 * uploads. Realtime connect and disconnect callbacks switch between live updates and polling, and
 * task and waypoint events adjust geofences and location settings.
 */
package evlaria;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;
import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.android.gms.location.LocationListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import app.runnables.ShiftUiRunnable;
import app.runnables.ShiftStartRunnable;
import app.runnables.ShiftCleanupRunnable;
import app.dispatch.ActionRunnable;
import app.chat.ui.ChatEventObserver;
import app.adapters.ComponentCallback;
import app.adapters2.AnimationEndAction;
import app.adapters2.DelegatingAdapter;
import traffic.NetworkTrafficCallbackAdapter;
import data.mappers.ThreadJsonReader;

import evlaria.account.EndPointConfigProvider;
import evlaria.account.EndpointsFetcher;
import evlaria.account.EnvironmentStore;
import evlaria.account.LoginApi;
import evlaria.account.LoginStateListener;
import evlaria.account.LoginSupervisor;
import evlaria.account.LogoutApi;
import evlaria.account.PostLoginOperations;
import evlaria.account.UserAccount;
import evlaria.account.UserAccountActions;
import evlaria.account.UserCredentials;
import evlaria.account.oidc.OpenIdConnectDataProvider;
import evlaria.account.oidc.OpenIdConnectRemoteDataProvider;
import evlaria.actions.ActionSubmitter;
import evlaria.actions.ImageStorage;
import evlaria.actions.ImageUtil;
import evlaria.actions.UserStateActionsProvider;
import evlaria.bluetooth.BluetoothStateReporter;
import evlaria.bluetooth.CarBluetoothDetector;
import evlaria.chat.ChatProvider;
import evlaria.chat.interfaces.ChatDataStore;
import evlaria.configuration.ConfigChangeNotifier;
import evlaria.configuration.ConfigUpdate;
import evlaria.configuration.ConfigurationChangeRegistry;
import evlaria.configuration.ConfigurationFetcher;
import evlaria.configuration.ConfigurationProvider;
import evlaria.configuration.ParkingDetectorConfigProvider;
import evlaria.configuration.resources.ResourceProvider;
import evlaria.configuration.resources.ResourcesRepository;
import evlaria.connection.BringgConnectivityChecker;
import evlaria.connection.CredentialChangeListener;
import evlaria.connection.NetworkConnectivityLiveData;
import evlaria.connection.enums.BringgEnvironment;
import evlaria.connection.enums.StateNetwork;
import evlaria.connection.http.api.ApiManager;
import evlaria.connection.http.api.BringgRetryPolicy;
import evlaria.connection.http.api.EndpointsApiProvider;
import evlaria.connection.http.api.NetworkConnectionManager;
import evlaria.connection.http.api.RequestLocationParams;
import evlaria.connection.http.base.BringgHttpRequestExecutor;
import evlaria.connection.http.callbacks.BringgHttpErrorCallBack;
import evlaria.connection.http.callbacks.BringgHttpErrorListener;
import evlaria.connection.http.callbacks.ResponseCallback;
import evlaria.connection.http.models.EnvironmentConfig;
import evlaria.connection.http.models.ServerConfig;
import evlaria.connection.http.models.WrappedRequest;
import evlaria.connection.http.models.WrappedResponse;
import evlaria.connection.long_process_request.BringgLongProcessHttpRequestExecutor;
import evlaria.connection.long_process_request.LongProcessRequestMonitor;
import evlaria.connection.long_process_request.LongProcessResponseCallback;
import evlaria.connection.long_process_request.actions.LongProcessActionsHolder;
import evlaria.connection.realtime.BringgNetworkTrafficCallback;
import evlaria.connection.realtime.BringgRealTimeConnection;
import evlaria.connection.realtime.RealTimeClient;
import evlaria.connection.realtime.RealtimeTaskEventListener;
import evlaria.connection.realtime.RealtimeWaypointEventListener;
import evlaria.connection.realtime.ReportableLocationRealTime;
import evlaria.connection.realtime.api.RealTimeConnectionEventCallback;
import evlaria.connection.realtime.api.RealTimeEventCallback;
import evlaria.connection.realtime.api.RealTimeEventCallbackSdkImpl;
import evlaria.connection.realtime.api.RealTimeEventDispatcher;
import evlaria.connection.realtime.api.RemoteTaskEventHandler;
import evlaria.connection.realtime.api.RemoteWaypointEventHandler;
import evlaria.connection.realtime.api.RouteOptimizationResponseListener;
import evlaria.connection.realtime.api.TaskEventHandlerListenerGenerator;
import evlaria.connection.services.RequestQueueExecutor;
import evlaria.content.RunDataProvider;
import evlaria.content.SdkTaskSerializer;
import evlaria.content.TaskActionRuleEvaluator;
import evlaria.content.TaskActionRuleFactory;
import evlaria.content.TaskPropertiesInjector;
import evlaria.content.TaskPropertiesJsExtractor;
import evlaria.content.actions.TaskStorageHandler;
import evlaria.content.announcements.AdminMessageEventListener;
import evlaria.content.announcements.AdminMessageRepository;
import evlaria.content.announcements.AdminMessageStorage;
import evlaria.content.breaks.BreakActions;
import evlaria.content.breaks.BreakActionsExecutor;
import evlaria.content.breaks.BreakRemoteEventHandler;
import evlaria.content.customer.CustomerActions;
import evlaria.content.customer.CustomerActionsExecutor;
import evlaria.content.floating_inventory.FloatingInventoryActionExecutor;
import evlaria.content.floating_inventory.FloatingInventoryActions;
import evlaria.content.floating_inventory.FloatingInventoryData;
import evlaria.content.floating_inventory.FloatingInventoryRemoteEventHandler;
import evlaria.content.infrastracture.AsyncDBAccessor;
import evlaria.content.infrastracture.PhoneNumberValidator;
import evlaria.content.inventory.InventoryActions;
import evlaria.content.inventory.InventoryActionsExecutor;
import evlaria.content.inventory.InventoryMemoryStorage;
import evlaria.content.inventory.InventoryUpdateExecutor;
import evlaria.content.inventory.SdkInventoryMemoryStorage;
import evlaria.content.inventory.TaskInventoryChangedListener;
import evlaria.content.polling.PollingHandler;
import evlaria.content.polling.PollingRequestType;
import evlaria.content.polling.PollingService;
import evlaria.content.polling.PollingUserStateProvider;
import evlaria.content.polling.SdkTaskFetcher;
import evlaria.content.polling.TaskFetcher;
import evlaria.content.runs.RunActions;
import evlaria.content.runs.RunActionsExecutor;
import evlaria.content.runs.RunsUpdatesHandler;
import evlaria.content.tasks.OnNewTaskEventListener;
import evlaria.content.tasks.TaskListChangedListener;
import evlaria.content.tasks.TaskMemoryUpdater;
import evlaria.content.tasks.TaskRemovedEventHandler;
import evlaria.content.tasks.TasksBreaksMemoryStorage;
import evlaria.contents.ActivityEventReporter;
import evlaria.contents.Callback;
import evlaria.contents.CommentAddressApiProvider;
import evlaria.contents.DeliveryBlocksProvider;
import evlaria.contents.EmergencyClient;
import evlaria.contents.ParkingDrivingStateNotifier;
import evlaria.contents.ParkingDrivingStateNotifierProvider;
import evlaria.contents.ParkingReporter;
import evlaria.contents.ReportLocationProvider;
import evlaria.contents.TaskSilentReporterProvider;
import evlaria.contents.VehicleRepository;
import evlaria.contents.VehicleRepositoryImpl;
import evlaria.controllers.AnalyticsController;
import evlaria.controllers.HomeStateEventCallback;
import evlaria.controllers.HomeStateManager;
import evlaria.controllers.InventoryActionsConfigProvider;
import evlaria.controllers.InventoryItemActionsProvider;
import evlaria.controllers.LastLocationProvider;
import evlaria.controllers.TaskActionsProvider;
import evlaria.controllers.UserStatusUpdater;
import evlaria.controllers.env.EnvironmentManager;
import evlaria.controllers.eta_to_home.ETAHomeSender;
import evlaria.controllers.eta_to_home.ETAToHomeManager;
import evlaria.controllers.geofence.WayPointGeofenceEvent;
import evlaria.controllers.geofence.WaypointGeofenceEvents;
import evlaria.controllers.monitored_objects.AccuracyChangedListener;
import evlaria.controllers.monitored_objects.AccuracyMonitor;
import evlaria.controllers.monitored_objects.BatteryMonitor;
import evlaria.controllers.monitored_objects.BatteryState;
import evlaria.controllers.monitored_objects.DistanceChangedListener;
import evlaria.controllers.monitored_objects.SpeedChangedListener;
import evlaria.controllers.monitored_objects.SpeedMonitor;
import evlaria.controllers.network_events_counter.EventsCounterManager;
import evlaria.controllers.routeoptimization.BringgRouteOptimizer;
import evlaria.controllers.routeoptimization.RouteOptimizer;
import evlaria.controllers.scan.InventoryScanActions;
import evlaria.controllers.scan.InventoryScansExecutor;
import evlaria.controllers.scan.ScanActions;
import evlaria.controllers.scan.ScanActionsExecutor;
import evlaria.controllers.scan.TaskScanActions;
import evlaria.controllers.scan.TaskScansExecutor;
import evlaria.controllers.task.ClusterTaskActionsProvider;
import evlaria.device.DeviceConfigurationSupervisor;
import evlaria.exceptions.BringgIllegalAccessException;
import evlaria.gson.util.GsonUtil;
import evlaria.history.TaskHistoryInteractor;
import evlaria.listeners.OnLeftHomeListener;
import evlaria.listeners.ThrottlingErrorListener;
import evlaria.location.BringgLocationFrequencyCallback;
import evlaria.location.DebuggingHomeDetectionListener;
import evlaria.location.GoogleApiTaskErrorListener;
import evlaria.location.activityDetection.ActivityChangedListener;
import evlaria.location.activityDetection.ActivityController;
import evlaria.location.activityDetection.ActivityDetectionUtils;
import evlaria.location.activityDetection.ActivityRecognitionIntentService;
import evlaria.location.activityDetection.ActivityRecognitionListener;
import evlaria.location.activityDetection.BluetoothCarConnectionProvider;
import evlaria.location.activityDetection.CarHandsFreeConnectionDataProvider;
import evlaria.location.activityDetection.ParkingDrivingStateListener;
import evlaria.location.activityDetection.UserProvider;
import evlaria.location.beacon.BeaconDetectionSupervisor;
import evlaria.location.beacon.BeaconDetector;
import evlaria.location.beacon.BeaconScanner;
import evlaria.location.geocode.BringgGeocodeProvider;
import evlaria.location.geofence.BringgGeofence;
import evlaria.location.geofence.BringgGeofenceProvider;
import evlaria.location.geofence.GeofenceErrorCallback;
import evlaria.location.geofence.GeofenceEventHandler;
import evlaria.location.geofence.GeofenceReceiver;
import evlaria.location.geofence.GeofenceStateListener;
import evlaria.location.geofence.GeofenceTransitionsIntentService;
import evlaria.location.geofence.HandsFreeInteraction;
import evlaria.location.geofence.TaskGeofenceGenerator;
import evlaria.location.geofence.WayPointOrderVerifier;
import evlaria.location.geofence.WayPointTransitionData;
import evlaria.location.home.HomeBaseGeofenceManager;
import evlaria.location.home.HomeEventReporter;
import evlaria.location.home.HomeStateHelper;
import evlaria.location.home.HomeWifiDetector;
import evlaria.location.home.LocationHistoryReporter;
import evlaria.location.locationreport.LocationReportFrequencyChooser;
import evlaria.location.locationreport.LocationReportInfo;
import evlaria.location.locationreport.SimpleLocationReporter;
import evlaria.location.locationreport.block.LocationBlocker;
import evlaria.location.parking_detection.ParkingActivityProvider;
import evlaria.location.parking_detection.ParkingDetector;
import evlaria.location.parking_detection.ParkingState;
import evlaria.location.regiondetection.RunClosingInteractor;
import evlaria.location.regiondetection.SmartAlertManager;
import evlaria.location.regiondetection.WaypointLocationTracker;
import evlaria.location.regiondetection.rules.GeofenceRuleVerifierImpl;
import evlaria.location.reporting.LocationEventAnalyticsReporter;
import evlaria.location.speedDetection.UserSpeed;
import evlaria.location.speedDetection.UserSpeedProvider;
import evlaria.location.status.LocationMonitorBroadcaster;
import evlaria.location.status.PowerConnectionBroadcaster;
import evlaria.location.trafficDetection.TrafficDetector;
import evlaria.location.trafficDetection.TrafficStatusCallback;
import evlaria.location.updates.LocationManager;
import evlaria.location.wifi.HomeWifiDetectorFactory;
import evlaria.logging.BringgLog;
import evlaria.logging.LogTag;
import evlaria.logging.db.LogFile;
import evlaria.logging.db.LogStorage;
import evlaria.logging.db.LogStorageProvider;
import evlaria.logging.debug.RoamingLogger;
import evlaria.logging.logger.PersistentLogger;
import evlaria.logging.report.LogsReportSupervisor;
import evlaria.models.BringgUser;
import evlaria.models.DeliveryBlock;
import evlaria.models.Deposit;
import evlaria.models.Home;
import evlaria.models.LocationReportData;
import evlaria.models.User;
import evlaria.models.tasks.Waypoint;
import evlaria.models.configuration.ActivityDetectionConfig;
import evlaria.models.configuration.ApiKeyConfig;
import evlaria.models.configuration.Configuration;
import evlaria.models.configuration.ConfigurationConsumer;
import evlaria.models.configuration.TaskActionItem;
import evlaria.models.configuration.interfaces.ParkingDetectorConfiguration;
import evlaria.models.tasks.PendingTasksData;
import evlaria.models.tasks.Task;
import evlaria.notifications.RemoteTaskEventsCallback;
import evlaria.providers.BatteryStateProvider;
import evlaria.providers.BreakProvider;
import evlaria.providers.ChargingStatusProvider;
import evlaria.providers.ConfigProvider;
import evlaria.providers.CustomerPhoneProvider;
import evlaria.providers.DepositsProvider;
import evlaria.providers.ETAHomeSenderProvider;
import evlaria.providers.ForegroundServiceStateProvider;
import evlaria.providers.GeocodeProvider;
import evlaria.providers.GeofenceRegistrationProvider;
import evlaria.providers.InventoryActionsProvider;
import evlaria.providers.LastUserActivityProvider;
import evlaria.providers.LocationUpdateProvider;
import evlaria.providers.LocationWaypointProvider;
import evlaria.providers.NotificationProvider;
import evlaria.providers.NotificationProviderWrapper;
import evlaria.providers.PendingRequestDataProvider;
import evlaria.providers.RegionProvider;
import evlaria.providers.RunDataStorageProvider;
import evlaria.providers.ShiftForegroundServiceStateProvider;
import evlaria.providers.ShiftStateProvider;
import evlaria.providers.TaskFetcherProvider;
import evlaria.providers.TaskPollingServiceProvider;
import evlaria.providers.TaskProvider;
import evlaria.providers.UserDepositsProvider;
import evlaria.providers.UserStatusProvider;
import evlaria.receivers.PowerConnectionReceiver;
import evlaria.reporting.EventReporter;
import evlaria.reporting.GeofenceTimelineEventReporter;
import evlaria.reporting.ShiftEventReporter;
import evlaria.services.controllers.ForegroundServiceManager;
import evlaria.shift.Achievement;
import evlaria.shift.CreatePendingShiftCallback;
import evlaria.shift.EndShiftCallback;
import evlaria.shift.GetShiftResultCallback;
import evlaria.shift.OnShiftEndListener;
import evlaria.shift.OnShiftStartedListener;
import evlaria.shift.Shift;
import evlaria.shift.ShiftAssignmentsPreconditionsChecker;
import evlaria.shift.ShiftEventsListener;
import evlaria.shift.ShiftPollingExecutor;
import evlaria.shift.ShiftPreconditionsChecker;
import evlaria.shift.ShiftStartedRegistry;
import evlaria.shift.ShiftStateOutOfSyncException;
import evlaria.shift.ShiftStatusUpdater;
import evlaria.shift.StartShiftCallback;
import evlaria.storage.content.SdkDbStorage;
import evlaria.storage.db.DepositStorage;
import evlaria.storage.db.SecuredStorage;
import evlaria.storage.db.SecuredStorageProvider;
import evlaria.storage.db.encrypt.DatabasePasswordProvider;
import evlaria.storage.kvs.BringgKeyValueStorage;
import evlaria.storage.kvs.KeyValueStorage;
import evlaria.storage.kvs.SharedPreferencesWrapper;
import evlaria.tasks.NoteActions;
import evlaria.tasks.NoteActionsExecutor;
import evlaria.tasks.TaskActionsExecutor;
import evlaria.tasks.TaskMemoryStorage;
import evlaria.tasks.WaypointActions;
import evlaria.tasks.WaypointActionsExecutor;
import evlaria.tasks.cluster.ClusterActions;
import evlaria.tasks.cluster.ClusterActionsExecutor;
import evlaria.tasks.start.autoStart.StartTaskReporter;
import evlaria.tasks.start.autoStart.TaskAutomator;
import evlaria.util.DeviceCountryUtil;
import evlaria.util.DeviceData;
import evlaria.util.DeviceIdGenerator;
import evlaria.util.Executors;
import evlaria.util.PhoneNumberTool;
import evlaria.util.TimeUtil;
import evlaria.util.Utils;
import evlaria.util.event.Event;
import evlaria.util.ext.StringExtensions;
import evlaria.util.js.DuktapeJsEvaluator;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.jetbrains.annotations.Contract;
import org.json.JSONException;

/**
 * Each interface lets a component built in the constructor receive this object as the one narrow
 * role it needs: configuration source, shift state, location source, deposit storage or event
 * listener. Most interface methods are one-line delegations to a field, sometimes behind an
 * authentication or on-shift guard, so the real behaviour lives in the components.
 */
public class BringgSDKClient implements
        BringgSDK,
        HomeStateManager,
        ShiftStateProvider,
        BeaconScanner,
        ConfigProvider,
        LocationUpdateProvider,
        AccuracyChangedListener,
        SpeedChangedListener,
        DistanceChangedListener,
        BringgHttpErrorListener,
        BringgTaskStateListener,
        GeofenceErrorCallback,
        TaskPollingServiceProvider,
        UserStatusProvider,
        DepositStorage,
        OnNewTaskEventListener,
        LogoutApi,
        ChargingStatusProvider,
        LastLocationProvider,
        LocationReportInfo,
        BatteryStateProvider,
        ApiConfigProvider,
        CredentialChangeListener,
        GeofenceReceiver,
        GeofenceRegistrationProvider,
        BluetoothCarConnectionProvider,
        ParkingDetectorConfigProvider,
        ParkingActivityProvider,
        ConfigurationConsumer,
        SecuredStorageProvider,
        UserSpeedProvider,
        LastUserActivityProvider,
        RunDataStorageProvider,
        LocationHistoryReporter,
        ReportableLocationRealTime,
        TaskFetcherProvider,
        PollingUserStateProvider,
        StartTaskReporter,
        AsyncRequestCallback,
        InventoryActionsProvider,
        ETAHomeSenderProvider,
        LogStorageProvider,
        OnShiftEndedEventListener,
        ShiftStartedRegistry,
        RemotePushActions,
        ShiftEventsListener,
        RegionProvider {
    /**
     * Created once with the object and updated in place by onSpeedChanged, so every caller of
     * getUserSpeed shares the same instance and sees its latest values.
     */
    @NonNull
    public final UserSpeed userSpeed = new UserSpeed();
    @NonNull
    public final TaskProvider taskProvider;
    @NonNull
    public final KeyValueStorage keyValueStorage;
    @NonNull
    public final LoginSupervisor loginSupervisor;
    @NonNull
    public final DatabasePasswordProvider databasePasswordProvider;
    @NonNull
    public final EnvironmentStore environmentStore;
    @NonNull
    public final SharedPreferencesWrapper sharedPreferencesWrapper;
    @NonNull
    public final ForegroundServiceStateProvider foregroundServiceStateProvider;
    @NonNull
    public final ForegroundServiceManager foregroundServiceManager;
    @NonNull
    public final SdkDbStorage sdkDbStorage;
    @NonNull
    public final TaskMemoryUpdater taskMemoryUpdater;
    /**
     * Holds the TaskStorageHandler built in the constructor, which runs on its own HandlerThread;
     * logoutLocally calls stopAll on it.
     */
    @NonNull
    public final AsyncDBAccessor storageHandler;
    @NonNull
    public final DeviceIdGenerator deviceIdGenerator;
    @NonNull
    public final evlaria.connection.NetworkStateProvider networkStateProvider;
    /**
     * Backs isConnectionStatusOnline and is also handed to the request queue, the network
     * connection manager, the traffic callback and the realtime connection, so they all share one
     * view of connectivity.
     */
    @NonNull
    public final NetworkConnectivityLiveData networkConnectivityLiveData;
    @NonNull
    public final NetworkConnectionManager networkConnectionManager;
    @NonNull
    public final BringgHttpErrorCallBack httpErrorCallBack;
    @NonNull
    public final EndPointConfigProvider endPointConfigProvider;
    @NonNull
    public final BringgHttpRequestExecutor httpRequestExecutor;
    /**
     * The request queue is resumed when shift logic starts, stopped when the server approves a
     * shift end, and stopped and cleared on local logout. refreshShiftState returns early while it
     * still holds requests.
     */
    @NonNull
    public final RequestQueueExecutor requestQueueExecutor;
    @NonNull
    public final EnvironmentManager environmentManager;
    @NonNull
    public final ApiManager apiManager;
    @NonNull
    public final ResourcesRepository resourcesRepository;
    /**
     * Holds the resources consumer and this client. configurationProvider reports new
     * configurations to it, and onCredentialsUpdated also pushes the current configuration through
     * it directly.
     */
    @NonNull
    public final ConfigurationChangeRegistry configurationChangeRegistry;
    @NonNull
    public final ConfigurationProvider configurationProvider;
    @NonNull
    public final DepositsProvider userDepositsProvider;
    @NonNull
    public final EventsCounterManager eventsCounterManager;
    @NonNull
    public final RunDataProvider runDataProvider;
    @NonNull
    public final DeliveryBlocksProvider deliveryBlocksProvider;
    @NonNull
    public final ParkingReporter parkingReporter;
    @NonNull
    public final UserAccount userAccount;
    @NonNull
    public final VehicleRepository vehicleRepository;
    @NonNull
    public final ShiftStatusUpdater shiftStatusUpdater;
    @NonNull
    public final ReportLocationProvider reportLocationProvider;
    @NonNull
    public final LocationMonitorBroadcaster locationMonitorBroadcaster;
    @NonNull
    public final PowerConnectionBroadcaster powerConnectionBroadcaster;
    @NonNull
    public final GeocodeProvider geocodeProvider;
    @NonNull
    public final AnalyticsController analyticsController;
    @NonNull
    public final CarBluetoothDetector carBluetoothDetector;
    @NonNull
    public final ParkingDetector parkingDetector;
    @NonNull
    public final ParkingDrivingStateNotifier parkingDrivingStateNotifier;
    @NonNull
    public final TaskHistoryInteractor taskHistoryInteractor;
    @NonNull
    public final DeviceConfigurationSupervisor deviceConfigurationSupervisor;
    @NonNull
    public final TaskActionsProvider taskActionsProvider;
    @NonNull
    public final CommentAddressApiProvider commentAddressApiProvider;
    @NonNull
    public final HomeEventReporter homeEventReporter;
    @NonNull
    public final HomeStateEventCallback homeStateEventCallback;
    @NonNull
    public final LongProcessActionsHolder longProcessActionsHolder;
    @NonNull
    public final ShiftPreconditionsChecker shiftPreconditionsChecker;
    @NonNull
    public final PollingHandler pollingHandler;
    @NonNull
    public final CustomerActions customerActions;
    @NonNull
    public final EmergencyClient emergencyClient;
    @NonNull
    public final GeofenceEventHandler geofenceEventHandler;
    @NonNull
    public final HomeBaseGeofenceManager homeBaseGeofenceManager;
    @NonNull
    public final LocationBlocker locationBlocker;
    @NonNull
    public final SimpleLocationReporter simpleLocationReporter;
    @NonNull
    public final SmartAlertManager smartAlertManager;
    @NonNull
    public final TrafficDetector trafficDetector;
    @NonNull
    public final ActivityController activityController;
    @NonNull
    public final LocationManager locationManager;
    @NonNull
    public final WaypointLocationTracker waypointLocationTracker;
    @NonNull
    public final BringgGeofenceProvider bringgGeofenceProvider;
    @NonNull
    public final TaskGeofenceGenerator taskGeofenceGenerator;
    @NonNull
    public final HomeStateHelper homeStateHelper;
    @NonNull
    public final ShiftEventReporter shiftEventReporter;
    @NonNull
    public final TaskSilentReporterProvider taskSilentReporterProvider;
    @NonNull
    public final SdkInventoryMemoryStorage sdkInventoryMemoryStorage;
    @NonNull
    public final ETAHomeSender etaHomeSender;
    @NonNull
    public final Context context;
    @NonNull
    public final SDKExecutors sdkExecutors;
    @NonNull
    public final LoginStateListener loginStateListener;
    @NonNull
    public final InventoryUpdateExecutor inventoryUpdateExecutor;
    @NonNull
    public final TaskRemovedEventHandler taskRemovedEventHandler;
    @NonNull
    public final TasksBreaksMemoryStorage tasksBreaksStorage;
    @NonNull
    public final AdminMessageStorage adminMessageStorage;
    @NonNull
    public final SdkTaskFetcher sdkTaskFetcher;
    @NonNull
    public final TaskActionsExecutor taskActionsExecutor;
    @NonNull
    public final InventoryActionsConfigProvider inventoryActionsConfigProvider;
    @NonNull
    public final WaypointActionsExecutor waypointActionsExecutor;
    @NonNull
    public final ImageStorage imageStorage;
    @NonNull
    public final NoteActionsExecutor noteActionsExecutor;
    @NonNull
    public final ActionSubmitter actionSubmitter;
    @NonNull
    public final WaypointGeofenceEvents waypointGeofenceEvents;
    @NonNull
    public final TaskAutomator taskAutomator;
    @NonNull
    public final RealtimeTaskEventListener realtimeTaskEventListener;
    @NonNull
    public final RealtimeWaypointEventListener realtimeWaypointEventListener;
    @NonNull
    public final FloatingInventoryData floatingInventoryData;
    @NonNull
    public final FloatingInventoryActions floatingInventoryActions;
    @NonNull
    public final FloatingInventoryRemoteEventHandler floatingInventoryRemoteEventHandler;
    @NonNull
    public final LongProcessRequestMonitor longProcessRequestMonitor;
    @NonNull
    public final BringgRouteOptimizer routeOptimizer;
    @NonNull
    public final BringgRealTimeConnection realTimeConnection;
    @NonNull
    public final BatteryMonitor batteryMonitor;
    @NonNull
    public final ChatProvider chatProvider;
    @NonNull
    public final LocationEventAnalyticsReporter locationEventAnalyticsReporter;
    @NonNull
    public final LogsReportSupervisor logsReportSupervisor;
    @NonNull
    public final BreakActionsExecutor breakActionsExecutor;
    @NonNull
    public final PhoneNumberTool phoneNumberTool;
    @NonNull
    public final CustomerPhoneProvider customerPhoneProvider;
    @NonNull
    public final InventoryActionsExecutor inventoryActionsExecutor;
    @NonNull
    public final ClusterActions clusterActions;
    @NonNull
    public final ScanActions scanActions;
    @NonNull
    public final TaskScansExecutor taskScansExecutor;
    @NonNull
    public final InventoryScansExecutor inventoryScansExecutor;
    @NonNull
    public final RunActions runActions;
    @NonNull
    public final ShiftPollingExecutor shiftPollingExecutor;
    /**
     * Starts at false. onCredentialsUpdated posts the local route-running state to it, and
     * BatteryMonitor and BluetoothStateReporter receive it in the constructor; isShiftActive
     * exposes it read-only.
     */
    @NonNull
    public final MutableLiveData<Boolean> shiftActiveLiveData = new MutableLiveData<>(false);
    /**
     * Created at field initialisation, so it already exists when the constructor body runs and
     * when the debug listener methods use it. stopBeaconService disconnects it.
     */
    @NonNull
    public final BeaconDetectionSupervisor beaconDetectionSupervisor = new BeaconDetectionSupervisor();
    /**
     * Starts at false. initDatabaseForUser sets it to true with setValue once the database is
     * open, and onCredentialsUpdated does so with postValue. The request queue receives this same
     * LiveData.
     */
    @NonNull
    public final MutableLiveData<Boolean> loggedInLiveData = new MutableLiveData<>(false);
    /** The pickup queue's counts, for whoever learns them; the app broadcasts each update. */
    @NonNull
    public final MutableLiveData<PendingTasksData> pendingTasksData = new MutableLiveData<>();
    /**
     * Optional hook set by setHandsFreeInteraction. onTaskStarted notifies it only when it is
     * non-null.
     */
    @Nullable
    public HandsFreeInteraction handsFreeInteraction;

    /**
     * Starts with a null shift and is exposed read-only through shiftLiveData().
     */
    @NonNull
    public final MutableLiveData<Shift> shiftMutableLiveData = new MutableLiveData<>(null);
    /**
     * Set by setOnShiftStartedListener, which also calls it at once if the user is already
     * authenticated and on shift.
     */
    @Nullable
    public OnShiftStartedListener shiftStartedListener;
    /**
     * Set when the foreground service callback runs the shift start sequence, and cleared by
     * stopShiftDependentMonitors. While it is set, a repeat service result is ignored, so
     * listeners and receivers are not registered twice.
     */
    public boolean shiftLogicStarted;
    /**
     * True only between a credentials update with a user and a non-empty access token and the next
     * logoutLocally. getConfiguration, refreshConfiguration, push registration, location history
     * uploads and realtime refetches all check it.
     */
    public boolean authenticated;
    /**
     * Set when the server answers 401 and cleared by the next successful credentials update.
     */
    public boolean unauthorizedByServer;
    /**
     * Told the end shift is approved when a remote end arrives while already off shift or when an
     * async end-shift DELETE succeeds, and told that a response is pending while the updater still
     * waits for one.
     */
    @Nullable
    public OnShiftEndListener shiftEndListener;
    /**
     * When set, a throttled async response goes to it and handleResponseFromAsyncRequest stops
     * there, before the irrecoverable-error checks.
     */
    @Nullable
    public ThrottlingErrorListener throttlingErrorListener;
    @Nullable
    public OnShiftEndedEventListener shiftEndedEventListener;
    /**
     * Built with this instance so the chat observer can reach the client when the connection state
     * changes.
     */
    @NonNull
    public final Observer<Boolean> connectionStateObserver = new ChatEventObserver(this);

    public static final String TAG = "BringgSDKClient";

    /**
     * Convenience constructor that supplies a new SDKExecutors and otherwise passes every argument
     * through to the full constructor.
     */
    public BringgSDKClient(
            @NonNull Context context,
            @NonNull TaskProvider taskProvider,
            @NonNull TaskMemoryStorage storage,
            @NonNull RealTimeEventCallback realTimeEventCallback,
            @NonNull PermissionVerifier permissionVerifier,
            @NonNull NotificationProvider notificationProvider,
            @NonNull LoginStateListener loginStateListener
    ) {
        this(context, taskProvider,  storage, realTimeEventCallback,
                permissionVerifier, notificationProvider, new SDKExecutors(), loginStateListener);
    }

    /**
     * Builds every final field exactly once. A component passed to another constructor must be
     * created earlier in this body, and setters later on close the dependency cycles. Any
     * Throwable, including one from native library loading, is rethrown as SdkInitException, so
     * callers see a single failure type.
     */
    @VisibleForTesting
    public BringgSDKClient(
            @NonNull Context context,
            @NonNull TaskProvider taskProvider,
            @NonNull TaskMemoryStorage taskMemoryStorage,
            @NonNull RealTimeEventCallback realTimeEventCallback,
            @NonNull PermissionVerifier permissionVerifier,
            @NonNull NotificationProvider providedNotificationProvider,
            @NonNull SDKExecutors sdkExecutors,
            @NonNull LoginStateListener loginStateListener
    ) {
        try {
            // The SQLCipher native libraries must be loaded before any encrypted database is
            // opened, so this comes before SdkDbStorage and before initDatabaseForUser at the end.
            SQLiteDatabase.loadLibs(context);

            ImageUtil.init(context);

            this.context = context;
            this.loginStateListener = loginStateListener;
            this.sdkExecutors = sdkExecutors;
            this.taskProvider = taskProvider;

            TimeUtil.init(context);

            // Creates the speed and accuracy monitor singletons with this client as their
            // listener. The shift start callback later registers the same singletons with the
            // location manager through getInstance().
            SpeedMonitor.create(this, this);
            AccuracyMonitor.create(this);
            final Gson gson = GsonUtil.getGson();
            // The key-value storage comes first because the password provider, environment store,
            // device id generator and many later components read from it. It receives the
            // main-thread executor.
            keyValueStorage = new BringgKeyValueStorage(context, sdkExecutors.mainThread());

            databasePasswordProvider = new DatabasePasswordProvider(context, keyValueStorage);
            environmentStore = new EnvironmentStore(keyValueStorage);
            BringgLog.info(TAG, "sdk started, current region=" + environmentStore.getRegion() + ", " +
                    "selectedServer=" + environmentStore.getSelectedServer() + ", urls=" + environmentStore.getEndPointConfigFile());

            // The cast holds because keyValueStorage was created as BringgKeyValueStorage just
            // above.
            sharedPreferencesWrapper = ((BringgKeyValueStorage) keyValueStorage).sharedPreferences;

            this.foregroundServiceStateProvider = new ShiftForegroundServiceStateProvider(this.context);
            // The ResultReceiver passed here is how the foreground service signals that it has
            // started, and that signal runs the whole shift start sequence below.
            foregroundServiceManager = new ForegroundServiceManager(
                    context,
                    new NotificationProviderWrapper(providedNotificationProvider),
                    foregroundServiceStateProvider,
                    new ResultReceiver(new Handler()) {
                        // A Handler built with no arguments is bound to the Looper of the thread
                        // running the constructor, so this callback runs on that thread. The
                        // result code and bundle are not examined beyond the super call, so any
                        // result starts the sequence.
                        @Override
                        public void onReceiveResult(int resultCode,
                                                    Bundle resultData) {
                            super.onReceiveResult(resultCode, resultData);
                            // When the local state is not on shift, ensureShiftSyncedWithServer
                            // starts a server sync, reports the mismatch and returns false.
                            // Nothing is started then, so no monitors run without a shift.
                            if (!ensureShiftSyncedWithServer()) {
                                return;
                            }
                            if (shiftLogicStarted) {
                                BringgLog.info(LogTag.START_SHIFT, "ignoring shift service started, logic was already started");
                                return;
                            }

                            // The flag is set before any other work, so a second result that
                            // arrives during this sequence returns at the check above.
                            shiftLogicStarted = true;

                            loginSupervisor.syncUserAccount();

                            // The request queue is resumed before the configuration refresh, so
                            // requests stopped at the last shift end can flow again.
                            // refreshConfiguration does nothing unless the user is authenticated.
                            requestQueueExecutor.resume();

                            refreshConfiguration();

                            final Configuration configuration = getConfiguration();

                            getActivityController().updateConfig(configuration);

                            // Admin message storage and floating inventory data are initialised
                            // here, at shift start.
                            adminMessageStorage.init();

                            floatingInventoryData.init();

                            TimeUtil.init(BringgSDKClient.this.context);
                            eventsCounterManager.initTrafficStats();

                            // The parking detector is reset and its listeners are attached here.
                            // stopShiftDependentMonitors detaches the same three and resets the
                            // detector again, so each shift starts clean.
                            parkingDetector.reset();
                            parkingDetector.registerParkingStateChangedListener(parkingReporter);
                            registerParkingListener(parkingDetector);
                            registerParkingListener(locationEventAnalyticsReporter);

                            // Location fixes fan out to the relay around this client and to the
                            // waypoint tracker, home state helper, smart alert manager, traffic
                            // detector and the accuracy and speed monitor singletons.
                            // locationManager.disconnect at shift end stops delivery to them.
                            locationManager.registerLocationListener(new LocationRelay(BringgSDKClient.this));
                            locationManager.registerLocationListener(waypointLocationTracker);
                            locationManager.registerLocationListener(homeStateHelper);
                            locationManager.registerLocationListener(smartAlertManager);
                            locationManager.registerLocationListener(getTrafficDetector());
                            locationManager.registerLocationListener(AccuracyMonitor.getInstance());
                            locationManager.registerLocationListener(SpeedMonitor.getInstance());
                            // The roaming debug logger receives locations only when the
                            // configuration feature flag is on at the moment this shift starts.
                            final boolean enableRoamingDebugLogs = getConfiguration().getFeatureFlags().enableRoamingDebugLogs();
                            if (enableRoamingDebugLogs) {
                                locationManager.registerLocationListener(RoamingLogger.INSTANCE);
                            }
                            // Starts location updates through the permission-checked path.
                            // isOnShift is already known to be true at this point because of the
                            // guard above.
                            updateLocationIfOnShift();
                            networkConnectionManager.startTracking();
                            getRealTimeConnection().connect();
                            locationMonitorBroadcaster.registerGpsStatusChanges(BringgSDKClient.this.context);
                            powerConnectionBroadcaster.registerPowerConnectionReceiver(BringgSDKClient.this.context);

                            // Future task and home geofences are built with the list update flag
                            // set and registered directly with the provider. The addGeofences
                            // on-shift check is not needed because the shift was verified above.
                            final List<BringgGeofence> geofenceList = buildFutureGeofences(true);
                            bringgGeofenceProvider.registerGeofences(geofenceList);

                            // Sets the initial home state from the last known location, which can
                            // be null if no fix has arrived yet.
                            homeStateHelper.initUserHomeState(getLastLocation());

                            deviceConfigurationSupervisor.start();
                            getActivityController().startActivityUpdate();

                            // With Bluetooth monitoring enabled the four listeners are attached.
                            // Otherwise the same four are detached, so a configuration change
                            // between shifts also takes effect. Detection starts in both cases.
                            if (getConfiguration().useBluetoothStateMonitoring()) {
                                carBluetoothDetector.registerCarBTStateChangedListener(smartAlertManager);
                                carBluetoothDetector.registerCarBTStateChangedListener(getHomeBaseManager());
                                carBluetoothDetector.registerCarBTStateChangedListener(parkingDetector);
                                carBluetoothDetector.registerCarBTStateChangedListener(parkingDrivingStateNotifier);
                            } else {
                                carBluetoothDetector.unregisterCarBTStateChangedListener(parkingDetector);
                                carBluetoothDetector.unregisterCarBTStateChangedListener(smartAlertManager);
                                carBluetoothDetector.unregisterCarBTStateChangedListener(getHomeBaseManager());
                                carBluetoothDetector.unregisterCarBTStateChangedListener(parkingDrivingStateNotifier);
                            }
                            carBluetoothDetector.startDetection(BringgSDKClient.this.context);

                            shiftEventReporter.onShiftStarted(getShift());

                            sendLogsIfNeeded();

                            // Registers a forever-observer on the tasks-loaded LiveData. The
                            // observer receives this client when tasks finish loading.
                            taskMemoryUpdater.getTasksLoadedLiveData().observeForever(new TasksLoadedObserver(BringgSDKClient.this));

                            // The final step of the start sequence is posted to the main thread
                            // through the SDK executors, after all monitors are running.
                            BringgSDKClient.this.sdkExecutors.mainThread().execute(new ShiftStartRunnable(BringgSDKClient.this));
                        }
                    });

            // Logs the stored user id, which reads as 0 when none is stored. initDatabaseForUser
            // treats 0 as "no user".
            BringgLog.info(TAG, "creating SDK instance, userId=" + keyValueStorage.getLong("userId"));

            sdkDbStorage = new SdkDbStorage(context,
                    keyValueStorage);
            tasksBreaksStorage = new TasksBreaksMemoryStorage();
            tasksBreaksStorage.init(this);
            // Registers a logger that writes to the database log storage, so later log calls are
            // also persisted.
            BringgLog.register(new PersistentLogger(sdkDbStorage.getLogStorage()));
            SdkTaskSerializer serializer = new SdkTaskSerializer(taskProvider, sdkDbStorage);
            // Task storage work runs on its own HandlerThread. The thread is started before
            // getLooper is called, because a Looper exists only once the thread is running.
            HandlerThread handlerThread = new HandlerThread("BringgSDK - TaskStorageHandlerThread");
            handlerThread.start();
            adminMessageStorage = new AdminMessageStorage(sdkDbStorage, sdkExecutors);
            storageHandler = new TaskStorageHandler(sdkDbStorage, serializer, this, handlerThread.getLooper());
            longProcessRequestMonitor = new LongProcessRequestMonitor(context, providedNotificationProvider, this);

            deviceIdGenerator = new DeviceIdGenerator(keyValueStorage);

            // The HTTP error callback is built before the task fetcher exists. The fetcher is
            // attached at setTaskFetcher further down.
            httpErrorCallBack = new BringgHttpErrorCallBack(this, new ComponentCallback(this), sdkExecutors);

            this.networkStateProvider = new evlaria.connection.NetworkStateProvider(context);
            networkConnectivityLiveData = new NetworkConnectivityLiveData(context, new BringgConnectivityChecker());
            networkConnectionManager = new NetworkConnectionManager(networkConnectivityLiveData, keyValueStorage, sdkExecutors);

            BringgNetworkTrafficCallback bringgNetworkTrafficCallback = new BringgNetworkTrafficCallback(new NetworkTrafficCallbackAdapter(this), networkConnectivityLiveData);
            endPointConfigProvider = new EndPointConfigProvider(this, environmentStore);
            // The request queue and the HTTP executor need each other, so the queue is built first
            // and receives its executor through setRequestExecutor right after the executor is
            // built.
            requestQueueExecutor = new RequestQueueExecutor(context,
                    loggedInLiveData,
                    networkConnectivityLiveData,
                    this,
                    sdkExecutors);
            // The long-process HTTP executor gets the generated device id, the platform ANDROID_ID
            // setting, the request queue and location parameters sourced from this client.
            httpRequestExecutor = new BringgLongProcessHttpRequestExecutor(
                    this.context, endPointConfigProvider, this, httpErrorCallBack,
                    new BringgRetryPolicy(), bringgNetworkTrafficCallback, longProcessRequestMonitor,
                    deviceIdGenerator.getDeviceId(),
                    Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID),
                    requestQueueExecutor,
                    new RequestLocationParams(this));
            requestQueueExecutor.setRequestExecutor(httpRequestExecutor);
            environmentManager = new EnvironmentManager(environmentStore, endPointConfigProvider);
            apiManager = new ApiManager(context, gson, sdkExecutors,
                    httpRequestExecutor,
                    this,
                    this,
                    this,
                    httpErrorCallBack,
                    deviceIdGenerator);

            // The endpoints fetcher is kept local. It is handed to UserAccount and asked to
            // refresh the endpoints near the end of the constructor.
            final EndpointsFetcher endpointsFetcher = new EndpointsFetcher(new EndpointsApiProvider(),
                    environmentStore,
                    sdkExecutors);

            resourcesRepository = new ResourcesRepository(context, sdkExecutors, keyValueStorage, apiManager);

            // Both the resources consumer and this client are registered, so
            // onNewConfigurationSuccess reaches the client when configurationProvider reports a
            // new configuration.
            final BringgConfigurationConsumer resourcesManager = new BringgConfigurationConsumer(this, resourcesRepository);
            configurationChangeRegistry = new ConfigurationChangeRegistry(this, sdkExecutors);
            configurationChangeRegistry.register(resourcesManager);
            configurationChangeRegistry.register(this);
            configurationProvider = new ConfigurationProvider(keyValueStorage,
                    new ConfigurationFetcher(apiManager, sdkExecutors),
                    configurationChangeRegistry,
                    new ConfigChangeNotifier());

            userDepositsProvider = new UserDepositsProvider(sdkDbStorage, apiManager, sdkExecutors);
            eventsCounterManager = new EventsCounterManager(this, this, keyValueStorage,
                    apiManager, Utils.getApplicationUID(context));
            runDataProvider = new RunDataProvider(this, sdkDbStorage, apiManager, sdkExecutors);
            // The long-process monitor is created before the API manager exists, so its polling
            // request is set up here, once apiManager is available.
            longProcessRequestMonitor.initPollingRequest(apiManager);
            deliveryBlocksProvider = new DeliveryBlocksProvider(apiManager);

            parkingReporter = new ParkingReporter(apiManager);

            final PostLoginOperations postLoginOperations = new PostLoginOperations(configurationProvider, this,
                    resourcesRepository);
            userAccount = new UserAccount(this, keyValueStorage,
                    endpointsFetcher,
                    endPointConfigProvider,
                    apiManager, this, environmentStore, postLoginOperations, environmentManager, sdkExecutors);

            // A single phone number utility instance is shared by the device country helper and,
            // later, the PhoneNumberTool.
            final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.createInstance(this.context);
            final DeviceCountryUtil deviceCountryUtil = new DeviceCountryUtil(this.context, phoneNumberUtil);
            loginSupervisor = new LoginSupervisor(userAccount, deviceCountryUtil, this);
            vehicleRepository = new VehicleRepositoryImpl(apiManager, loginSupervisor);
            shiftStatusUpdater = new ShiftStatusUpdater(apiManager,
                    sdkDbStorage,
                    keyValueStorage,
                    this,
                    deviceIdGenerator.getDeviceId(), foregroundServiceManager, this, sdkExecutors);
            // The location provider needs the SimpleLocationReporter, which is built later, so it
            // is completed with setReporterInfo once that reporter exists.
            reportLocationProvider = new ReportLocationProvider(apiManager, this,
                    this, this, this);
            final UserStatusUpdater userStatusUpdater = new UserStatusUpdater(apiManager);
            locationMonitorBroadcaster = new LocationMonitorBroadcaster(userStatusUpdater);
            powerConnectionBroadcaster = new PowerConnectionBroadcaster(createPowerConnectionListener());
            geocodeProvider = new BringgGeocodeProvider(apiManager, sdkExecutors);
            analyticsController = new AnalyticsController(context, this, apiManager);
            final HomeWifiDetector homeWifiDetector = HomeWifiDetectorFactory.INSTANCE.createHomeWifiDetector(
                    context,
                    keyValueStorage,
                    sdkDbStorage);
            carBluetoothDetector = new CarBluetoothDetector(keyValueStorage, this, sdkExecutors);
            parkingDetector = new ParkingDetector(this, this, this);
            parkingDrivingStateNotifier = new ParkingDrivingStateNotifier(carBluetoothDetector, this);
            ActivityEventReporter activityEventReporter = new ActivityEventReporter(apiManager, sdkExecutors);
            taskHistoryInteractor = new TaskHistoryInteractor(apiManager, this);
            deviceConfigurationSupervisor = new DeviceConfigurationSupervisor(
                    context,
                    apiManager,
                    this, configurationChangeRegistry);
            final ClusterTaskActionsProvider clusterTaskActionsProvider = new ClusterTaskActionsProvider(this,
                    taskProvider);
            taskActionsProvider = new TaskActionsProvider(this, this,
                    clusterTaskActionsProvider);
            commentAddressApiProvider = new CommentAddressApiProvider(apiManager,
                    taskProvider,
                    taskActionsProvider);
            homeEventReporter = new HomeEventReporter(this, this,
                    this,
                    carBluetoothDetector,
                    this, networkStateProvider);
            homeStateEventCallback = new HomeStateEventCallback(this, this);
            longProcessActionsHolder = new LongProcessActionsHolder();
            shiftPreconditionsChecker = new ShiftAssignmentsPreconditionsChecker(this);
            // Polling runs on a second dedicated HandlerThread, again started before its Looper is
            // handed to PollingHandler.
            final HandlerThread pollingServiceThread = new HandlerThread("BringgSDK - Polling service thread");
            pollingServiceThread.start();
            pollingHandler = new PollingHandler(this,
                    this,
                    this, pollingServiceThread.getLooper());
            customerActions = new CustomerActionsExecutor(apiManager, sdkExecutors);
            emergencyClient = new EmergencyClient(context, apiManager, this, this, sdkExecutors);
            geofenceEventHandler = new GeofenceEventHandler(this, taskProvider, this, createGeofenceEventListener());
            // The home base manager is built before the reporter, region monitor and home state
            // callback it uses. Those are attached through its setters once the other objects
            // exist.
            homeBaseGeofenceManager = new HomeBaseGeofenceManager(keyValueStorage,
                    apiManager, this, this, this,
                    this, homeWifiDetector, this, this, this, sdkExecutors);
            locationBlocker = new LocationBlocker(homeBaseGeofenceManager);
            final LocationReportFrequencyChooser reportFrequencyChooser = new LocationReportFrequencyChooser(this, this,
                    homeBaseGeofenceManager);
            simpleLocationReporter = new SimpleLocationReporter(locationBlocker, reportLocationProvider,
                    reportFrequencyChooser, this, this, this, taskProvider);
            reportLocationProvider.setReporterInfo(simpleLocationReporter);
            smartAlertManager = new SmartAlertManager(this, this, apiManager,
                    taskProvider, this,
                    homeBaseGeofenceManager, geofenceEventHandler,
                    new GeofenceRuleVerifierImpl(keyValueStorage), null, this, carBluetoothDetector,
                    networkStateProvider,
                    this,
                    sdkExecutors);

            final TrafficStatusCallback trafficStatusCallback = new TrafficStatusCallback(apiManager);
            // authenticated is still false during construction, so getConfiguration reads the
            // stored configuration here. The traffic detector therefore starts with the last saved
            // traffic detection settings.
            trafficDetector = new TrafficDetector(trafficStatusCallback, getConfiguration().getTrafficDetectionConfig());

            activityController = new ActivityController(
                    context,
                    this,
                    keyValueStorage,
                    loginSupervisor,
                    smartAlertManager,
                    trafficDetector, activityEventReporter, this);
            final BringgLocationFrequencyCallback locationFrequencyCallback = new BringgLocationFrequencyCallback(
                    simpleLocationReporter, taskProvider, this, this, runDataProvider);
            locationManager = new LocationManager(
                    context,
                    keyValueStorage,
                    locationFrequencyCallback,
                    permissionVerifier, this, userStatusUpdater);
            waypointLocationTracker = new WaypointLocationTracker(smartAlertManager, sdkExecutors);

            bringgGeofenceProvider = new BringgGeofenceProvider(context, this,
                    smartAlertManager, waypointLocationTracker, this);
            taskGeofenceGenerator = new TaskGeofenceGenerator(this, bringgGeofenceProvider,
                    taskProvider);
            homeStateHelper = new HomeStateHelper(homeBaseGeofenceManager, this,
                    smartAlertManager, this, this);

            // Static hooks so the platform-started geofence and activity recognition services can
            // reach this instance. Each new client replaces the previous one.
            GeofenceTransitionsIntentService.setGeofenceReceiver(this);
            ActivityRecognitionIntentService.setActivityRecognitionListener(createActivityRecognitionListener());

            shiftEventReporter = new ShiftEventReporter(carBluetoothDetector, this,
                    networkStateProvider, this.homeBaseGeofenceManager, this, this);
            // These setters close the cycles between the home base manager, the home event
            // reporter, the smart alert manager and the home state callback.
            homeBaseGeofenceManager.setHomeEventReporter(homeEventReporter);
            homeBaseGeofenceManager.setRegionMonitor(smartAlertManager);
            homeBaseGeofenceManager.setHomeStateChangedListener(homeStateEventCallback);

            taskSilentReporterProvider = new TaskSilentReporterProvider(apiManager, this,
                    taskGeofenceGenerator, bringgGeofenceProvider);
            sdkInventoryMemoryStorage = new SdkInventoryMemoryStorage(taskProvider);
            final RunsUpdatesHandler runsUpdatesHandler = new RunsUpdatesHandler(runDataProvider, locationManager);
            etaHomeSender = new ETAToHomeManager(this, taskProvider, this,
                    homeBaseGeofenceManager, this, apiManager, sdkExecutors);
            inventoryUpdateExecutor = new InventoryUpdateExecutor(sdkInventoryMemoryStorage,  taskProvider,
                    apiManager,
                    apiManager, sdkDbStorage, sdkExecutors);
            // Task memory updater shared by the fetcher, action executors, realtime listeners,
            // chat, breaks and routing; register and unregister calls for task list listeners go
            // through it.
            taskMemoryUpdater = new TaskMemoryUpdater(this, taskProvider,
                    tasksBreaksStorage,
                    taskActionsProvider, loginSupervisor,
                    taskMemoryStorage, sdkDbStorage, sdkDbStorage, runDataProvider,
                    inventoryUpdateExecutor, sdkExecutors);
            final BreakRemoteEventHandler breakRemoteEventHandler = new BreakRemoteEventHandler(
                    taskMemoryUpdater, tasksBreaksStorage, sdkDbStorage, sdkExecutors);
            taskRemovedEventHandler = new TaskRemovedEventHandler(taskProvider, taskMemoryUpdater);
            sdkTaskFetcher = new SdkTaskFetcher(this,
                    taskProvider,
                    tasksBreaksStorage,
                    this, requestQueueExecutor, pollingHandler,
                    apiManager, apiManager,
                    runDataProvider,
                    sdkDbStorage, sdkDbStorage,
                    taskMemoryUpdater,
                    taskRemovedEventHandler,
                    new LoggedInStateProvider(this),
                    sdkExecutors);
            // Gives the HTTP error callback the task fetcher it could not receive at construction
            // time.
            httpErrorCallBack.setTaskFetcher(sdkTaskFetcher);
            taskActionsExecutor = new TaskActionsExecutor(this, this, taskProvider, this,
                    taskActionsProvider, taskMemoryUpdater, taskMemoryStorage,
                    this.apiManager, sdkTaskFetcher, storageHandler,
                    this, taskGeofenceGenerator,
                    this, sdkExecutors);
            final WayPointOrderVerifier wayPointOrderVerifier = new WayPointOrderVerifier(this,
                    bringgGeofenceProvider, this.apiManager);
            inventoryActionsConfigProvider = new InventoryActionsConfigProvider(this, taskProvider, this);
            waypointActionsExecutor = new WaypointActionsExecutor(this, this,
                    taskProvider, taskMemoryUpdater, this.apiManager, this.apiManager, storageHandler,
                    this, wayPointOrderVerifier, taskActionsProvider,
                    etaHomeSender, sdkExecutors,
                    this,
                    geofenceEventHandler, new GeofenceTimelineEventReporter(analyticsController, this));
            imageStorage = new ImageStorage(context, this, "Bringg", sdkExecutors);
            noteActionsExecutor = new NoteActionsExecutor(context, this, this, taskProvider, taskMemoryUpdater,
                    this.apiManager, this.apiManager, storageHandler,
                    this,
                    imageStorage, taskActionsProvider, sdkExecutors);
            actionSubmitter = new ActionSubmitter(this,
                    shiftStatusUpdater,
                    taskProvider, this.apiManager, noteActionsExecutor,
                    imageStorage,
                    taskActionsProvider,
                    sdkExecutors);
            waypointGeofenceEvents = new WaypointGeofenceEvents(this, this, taskProvider);
            taskAutomator = new TaskAutomator(taskProvider, this, this);

            final DuktapeJsEvaluator jsEvaluator = new DuktapeJsEvaluator();
            // One JS evaluator is shared by the task property injector and the action rule
            // evaluator singletons. Both compute on the computation executor and deliver on the
            // main thread.
            TaskPropertiesInjector.INSTANCE.init(
                    serializer,
                    new TaskPropertiesJsExtractor(this.context, jsEvaluator),
                    sdkExecutors.computation(),
                    sdkExecutors.mainThread());
            TaskActionRuleEvaluator.INSTANCE.init(
                    serializer,
                    new TaskActionRuleFactory(this.context, jsEvaluator),
                    sdkExecutors.computation(),
                    sdkExecutors.mainThread());

            // The HTTP executor is registered with the environment manager for region changes, and
            // the realtime connection is registered further down, so both can react when setRegion
            // goes through the manager.
            environmentManager.addRegionChangeListener(httpRequestExecutor);

            endpointsFetcher.refreshEndpoints(ThreadJsonReader.endpointListener);

            realtimeTaskEventListener = new RealtimeTaskEventListener(
                    this, this, taskProvider, sdkDbStorage,
                    taskMemoryUpdater, this,
                    this, taskGeofenceGenerator,
                    this, apiManager,
                    new TaskEventHandlerListenerGenerator(this).generate(),
                    inventoryUpdateExecutor,
                    taskRemovedEventHandler,
                    sdkExecutors
            );
            realtimeWaypointEventListener = new RealtimeWaypointEventListener(this, this,
                    loginSupervisor, taskProvider, this, storageHandler, taskMemoryUpdater);
            floatingInventoryData = new FloatingInventoryData(
                    this,
                    apiManager,
                    sdkDbStorage,
                    sdkExecutors);

            floatingInventoryActions = new FloatingInventoryActionExecutor(this, apiManager,
                    floatingInventoryData, sdkTaskFetcher, sdkExecutors);
            floatingInventoryRemoteEventHandler = new FloatingInventoryRemoteEventHandler(floatingInventoryData);
            final FloatingInventoryRemoteEventHandler realtimeFloatingInventoryHandler =
                    new FloatingInventoryRemoteEventHandler(floatingInventoryData);
            // SDK-side handlers for realtime events. The dispatcher below combines them with the
            // caller's RealTimeEventCallback and the route optimizer.
            final RealTimeEventCallbackSdkImpl realTimeEventCallbackSdkImpl = new RealTimeEventCallbackSdkImpl(
                    runsUpdatesHandler, realtimeTaskEventListener, realtimeWaypointEventListener,
                    adminMessageStorage, configurationProvider, breakRemoteEventHandler, taskRemovedEventHandler,
                    realtimeFloatingInventoryHandler);
            routeOptimizer = new BringgRouteOptimizer(taskProvider, locationManager,
                    apiManager, taskMemoryUpdater, sdkExecutors);
            final RealTimeEventDispatcher realTimeEventDispatcher = new RealTimeEventDispatcher(
                    realTimeEventCallback, realTimeEventCallbackSdkImpl, this, routeOptimizer);
            realTimeConnection = new BringgRealTimeConnection(this.context,
                    endPointConfigProvider, this, createRealTimeConnectionCallback(),
                    realTimeEventDispatcher, bringgNetworkTrafficCallback,
                    loginSupervisor,
                    this.shiftStatusUpdater, environmentStore, httpRequestExecutor,
                    sdkTaskFetcher, this.networkConnectivityLiveData, this,
                    foregroundServiceStateProvider,
                    longProcessRequestMonitor);
            // The lean task update flag comes from the stored configuration at construction.
            // onNewConfigurationSuccess updates it later while on shift.
            final boolean useLeanEnabled = getConfiguration().getFeatureFlags().isUseLeanTaskUpdatesEnabled();
            BringgLog.info(TAG, "using lean task update configuration=" + useLeanEnabled);
            realTimeConnection.setUseLeanTaskUpdates(useLeanEnabled);
            environmentManager.addRegionChangeListener(realTimeConnection);

            // The battery monitor receives the shift-active LiveData, the location frequency
            // callback and the realtime connection.
            batteryMonitor = new BatteryMonitor(this.context, shiftActiveLiveData, locationFrequencyCallback, realTimeConnection);

            chatProvider = new ChatProvider(this.context, taskProvider, this, taskMemoryUpdater,
                    configurationProvider, realTimeConnection, loginSupervisor, httpRequestExecutor, sdkExecutors);

            locationEventAnalyticsReporter = new LocationEventAnalyticsReporter(this,
                    homeBaseGeofenceManager,
                    this, bringgGeofenceProvider,
                    apiManager,
                    sdkExecutors
            );

            logsReportSupervisor = new LogsReportSupervisor(this.context, this.loginSupervisor,
                    this, this.apiManager, ((BringgKeyValueStorage) this.keyValueStorage), sdkExecutors, this);

            breakActionsExecutor = new BreakActionsExecutor(tasksBreaksStorage, apiManager,
                    sdkDbStorage, taskMemoryUpdater, this, locationManager, sdkExecutors);

            phoneNumberTool = new PhoneNumberTool(phoneNumberUtil, deviceCountryUtil);
            customerPhoneProvider = new CustomerPhoneProvider(apiManager, this, phoneNumberTool,
                    new DelegatingAdapter(this), sdkExecutors);
            inventoryActionsExecutor = new InventoryActionsExecutor(this, sdkInventoryMemoryStorage,
                    this, this.taskProvider, taskActionsExecutor, storageHandler, apiManager, apiManager, apiManager,
                    inventoryActionsConfigProvider, floatingInventoryData, sdkExecutors);
            clusterActions = new ClusterActionsExecutor(this, this, this.taskProvider,
                    inventoryActionsExecutor, storageHandler, apiManager, apiManager, etaHomeSender,
                    taskMemoryUpdater, this, taskActionsProvider, sdkExecutors);
            scanActions = new ScanActionsExecutor(this, this.loginSupervisor, this, this.taskProvider,
                    sdkInventoryMemoryStorage, storageHandler,
                    apiManager, inventoryActionsConfigProvider, taskActionsExecutor, noteActionsExecutor,
                    inventoryActionsExecutor, taskMemoryUpdater, sdkExecutors);
            taskScansExecutor = new TaskScansExecutor(this.loginSupervisor, this, this.taskProvider,
                    sdkDbStorage, apiManager, inventoryActionsExecutor, taskMemoryUpdater, sdkExecutors);
            inventoryScansExecutor = new InventoryScansExecutor(this.loginSupervisor, this, this.taskProvider,
                    sdkInventoryMemoryStorage, sdkDbStorage, apiManager, inventoryActionsExecutor,
                    taskMemoryUpdater, sdkExecutors);
            runActions = new RunActionsExecutor(apiManager, sdkExecutors);
            new BluetoothStateReporter(
                    this.context,
                    shiftActiveLiveData,
                    this,
                    apiManager,
                    sdkExecutors);
            shiftPollingExecutor = new ShiftPollingExecutor(this.shiftStatusUpdater, this, this);
            // Late wiring that needs objects built in the last steps: the inventory executor, the
            // floating inventory listener, this client as new-task listener, and the task memory
            // updater as inventory change listener on both inventory executors.
            inventoryUpdateExecutor.setInventoryActionsExecutor(inventoryActionsExecutor);
            taskMemoryUpdater.registerTaskListChangedListener(floatingInventoryData);
            taskMemoryUpdater.setOnNewTaskEventListener(this);
            setTaskInventoryChangedListener(taskMemoryUpdater);
            // Runs last because it may call logoutLocally, which touches almost every component
            // built above.
            initDatabaseForUser(this.context);

        } catch (Throwable e) {
            // Any failure during construction, checked or not, leaves the caller with one
            // exception type wrapping the cause.
            throw new SdkInitException(e);
        }
    }

    /**
     * register SDK to server to receive push notification
     **/
    @Override
    public void registerToPushNotificationService(final @NonNull String pushKey,
                                                  final @NonNull String type,
                                                  final @Nullable ResponseCallback responseCallback) {
        // Registration runs on the network executor only after login. Otherwise the failure is
        // logged and the callback, if any, gets onError with the values 0 and -1 and a message.
        if (authenticated) {
            sdkExecutors.network().execute(new ClientRequestTask(this, pushKey, type, responseCallback));
        } else {
            BringgLog.error("registerToPushNotificationService",
                    "unable to register to push notification service: user has not logged in");
            if (responseCallback != null) {
                responseCallback.onError(0, -1, "unable to register to push notification service: user has not logged in");
            }
        }
    }

    /**
     * this event indicates that geofence was triggered.
     * we start all geofence actions only if SDk is on shift
     *
     * @param geofenceIdStr id of geofence triggered
     */
    @Override
    public void onGeofence(@NonNull String geofenceIdStr) {
        if (!isOnShift()) {
            BringgLog.error("geofence triggered", "id: " + geofenceIdStr + " while off shift");
            return;
        }

        // Each id that reaches the provider lookup is resolved there. An unknown id is logged and
        // dropped before the smart alert manager sees it.
        final BringgGeofence geofence = bringgGeofenceProvider.getGeofenceById(geofenceIdStr);
        if (geofence == null) {
            BringgLog.error("geofence not found", "id: " + geofenceIdStr);
            return;
        }

        smartAlertManager.onGeofenceTriggered(geofence);

    }

    @Override
    public void onGeofenceError(String errorDescription) {
        BringgLog.error(TAG, "on geofence error: " + errorDescription);
    }

    @Override
    public void onError(int errorCode, String message) {
        // Here the error code is folded into the log tag and the message becomes the log body.
        BringgLog.error("Geofence Action: " + errorCode, message);
    }

    @Override
    public void onHttpError401() {
        // Order matters: the flag is set first, then the shift is ended locally with its monitors
        // stopped, and only then are the credentials cleared, which logs out locally if the user
        // was authenticated.
        BringgLog.error(LogTag.LOGIN, "got 401, ending local shift");
        unauthorizedByServer = true;
        onShiftEnded();
        onCredentialsCleared();
    }

    /**
     * registers the given geofences, only while on shift
     *
     * @param bringgGeofenceList list of Bringg geofence obj.
     */
    @Override
    public void addGeofences(@NonNull List<? extends BringgGeofence> bringgGeofenceList) {
        // Off shift the list is dropped without registering, so callers can pass geofences at any
        // time without checking the shift themselves.
        if (isOnShift()) {
            bringgGeofenceProvider.registerGeofences(bringgGeofenceList);
        }
    }

    @NonNull
    @VisibleForTesting
    public RealTimeConnectionEventCallback createRealTimeConnectionCallback() {

        // Bridges realtime connection state to polling. When the socket is up, polling stops; when
        // it drops while authenticated and on shift, task and shift polling start.
        return new RealTimeConnectionEventCallback() {

            @Override
            public void onRealTimeReconnected() {
                BringgLog.info(TAG, "onRealTimeReconnected() called. networkState = " + networkStateProvider.getCurrentNetworkState());
                // Polling stops on reconnect. If the user is authenticated and on shift, open
                // tasks and floating inventory are fetched again to cover events missed while
                // disconnected.
                stopAllPolling();

                if (authenticated && isOnShift()) {
                    getTaskFetcher().getOpenTasksSplayed();
                    getFloatingInventoryData().refreshItemsFromRemote();
                }
            }

            @Override
            public void onRealTimeSubscribed() {
                BringgLog.debug(TAG, "onRealTimeSubscribed");
            }

            @Override
            public void onRealTimeConnected() {
                stopAllPolling();
                BringgLog.info(TAG, "onRealTimeConnected() called. networkState = " + networkStateProvider.getCurrentNetworkState());
            }

            @Override
            public void onRealTimeDisconnected() {
                BringgLog.info(TAG, "onRealTimeDisconnected() called. networkState = " + networkStateProvider.getCurrentNetworkState());

                if (authenticated && isOnShift()) {
                    // The stored "push_updated" flag, false when absent, is passed to the open
                    // tasks polling request.
                    final boolean pushUpdated = keyValueStorage.getBoolean("push_updated", false);
                    getPollingService().start(PollingRequestType.REQUEST_GET_OPEN_TASKS, pushUpdated);
                    shiftPollingExecutor.startPolling();
                }
            }
        };
    }

    /**
     * Shortcut that builds the future geofences and registers them through addGeofences, so
     * nothing is registered off shift.
     */
    public void addFutureGeofences(boolean shouldUpdateGeofencesList) {
        final List<BringgGeofence> geofences = buildFutureGeofences(shouldUpdateGeofencesList);
        addGeofences(geofences);
    }

    /**
     * Combines the home geofences from the home base manager with the task automator's data. The
     * flag is forwarded to the generator unchanged.
     */
    public final List<BringgGeofence> buildFutureGeofences(boolean shouldUpdateGeofencesList) {
        return getTaskGeofenceGenerator().getFutureGeofences(
                getHomeBaseManager().getHomeGeofences(),
                getTaskAutomator(),
                shouldUpdateGeofencesList);
    }

    /**
     * The returned listener reads waypointGeofenceEvents, parkingReporter and
     * taskSilentReporterProvider when events fire, not when it is created. That is why it can be
     * made in the constructor before some of those fields are assigned.
     */
    public GeofenceEventHandler.BringgGeofenceListener createGeofenceEventListener() {

        return new GeofenceEventHandler.BringgGeofenceListener() {
            @Override
            public void onRegionEnter(@NonNull WayPointTransitionData wayPointTransitionData) {
                waypointGeofenceEvents.onEnterTransition(wayPointTransitionData);

                // Home transitions still reach the waypoint events above, but only non-home region
                // entries are reported to the parking reporter.
                if (!wayPointTransitionData.isHomeTransition()) {
                    parkingReporter.onGeofenceRegionEntered(wayPointTransitionData);
                }
            }

            @Override
            public void onRegionExit(@NonNull WayPointTransitionData wayPointTransitionData) {
                waypointGeofenceEvents.onExitTransition(wayPointTransitionData);
            }

            @Override
            public void reportSilentCheck(@NonNull WayPointTransitionData wayPointTransitionData) {
                final long taskId = wayPointTransitionData.getTaskId();
                final long wayPointId = wayPointTransitionData.getTransitionWayPointId();
                // A transition that is neither an enter nor an exit produces no silent report.
                if (wayPointTransitionData.isEnterTransition()) {
                    taskSilentReporterProvider.reportSilentCheckIn(taskId, wayPointId);
                } else if (wayPointTransitionData.isExitTransition()) {
                    taskSilentReporterProvider.reportSilentCheckOut(taskId, wayPointId);
                }
            }

            @Override
            public void showGeofenceAlert(@NonNull WayPointTransitionData wayPointTransitionData) {
                waypointGeofenceEvents.onTransitionAlertAvailable(wayPointTransitionData);
            }

            @NonNull
            @Override
            public Collection<String> getCurrentGeofenceIds() {
                return bringgGeofenceProvider.getCurrentGeofenceIds();
            }

            @Override
            public boolean isHomeCoordinates(List<Home> homes, double latitude, double longitude) {
                return getHomeBaseManager().isHomeCoordinates(homes, latitude, longitude);
            }
        };
    }

    /**
     * Like the geofence listener, this reads activityController on each call and returns this
     * client and its key-value storage as configuration and storage sources.
     */
    @NonNull
    @Contract(pure = true, value = " -> new")
    public final ActivityRecognitionListener createActivityRecognitionListener() {
        return new ActivityRecognitionListener() {
            @Override
            public ActivityDetectionUtils getActivityDetectionUtils() {
                return activityController.getActivityDetectionUtils();
            }

            @Override
            public ConfigProvider getConfigurationProvider() {
                return BringgSDKClient.this;
            }

            @Override
            public KeyValueStorage getKeyValueStorage() {
                return BringgSDKClient.this.keyValueStorage;
            }

            @Override
            public ActivityChangedListener getActivityChangedListener() {
                return activityController;
            }
        };
    }

    /**
     * Created in the constructor before smartAlertManager and parkingDetector are assigned. The
     * listener reads those fields only when a charger event arrives.
     */
    public PowerConnectionReceiver.PowerConnectionListener createPowerConnectionListener() {
        return new PowerConnectionReceiver.PowerConnectionListener() {
            @Override
            public void onChargerConnected() {
                // These timestamps are the values returned by getLastChargerConnectedAt and
                // getLastChargerDisconnectedAt, stored under the same keys.
                getKeyValueStorage().save("started charging at", System.currentTimeMillis());
                smartAlertManager.onTriggerForExitRegion((short) 5);
                parkingDetector.onChargerConnected();
                // With the charging option enabled, the activity detection interval drops to its
                // minimum while charging and goes back to its initial value on disconnect.
                if (getConfiguration().isUpdatingActivityRecognitionIntervalToMinWhileChargingEnabled()) {
                    getConfiguration().updateActivityDetectionIntervalToMin();
                }
            }

            @Override
            public void onChargerDisconnected() {
                getKeyValueStorage().save("stopped charging at", System.currentTimeMillis());
                smartAlertManager.onTriggerForEnterRegion((short) 5);
                parkingDetector.onChargerDisconnected();
                if (getConfiguration().isUpdatingActivityRecognitionIntervalToMinWhileChargingEnabled()) {
                    getConfiguration().updateActivityDetectionIntervalToInitialValue();
                }
            }
        };
    }

    @Override
    public void registerLocationListener(@NonNull LocationListener locationListener) {
        // Registering off shift is reported as a non-fatal but still goes through. The caller must
        // register again after a new shift starts, because shift end disconnects the location
        // manager.
        if (!isOnShift()) {
            BringgLog.nonFatal(new IllegalStateException("can't register for location updates while not on shift, listeners are cleared when shift ends so you have to make sure that you re-register after shift has started!"));
        }

        locationManager.registerLocationListener(locationListener);
    }

    @Override
    public void unRegisterLocationListener(@NonNull LocationListener locationListener) {
        locationManager.unRegisterLocationListener(locationListener);
    }

    /**
     * Returns true when locally on shift. Otherwise it starts a queue-bypassing server sync whose
     * callbacks only log and report a ShiftStateOutOfSyncException, and returns false at once
     * without waiting for the result.
     */
    public final boolean ensureShiftSyncedWithServer() {

        if (!isOnShift()) {
            // fetch the shift from the server again and report a non-fatal, the local state is out of sync
            final Shift lastKnownShiftStatus = getShift();
            syncShiftStateWithServerForceBypassQueue(new GetShiftResultCallback() {
                @Override
                public void onGetShiftStatusResult(@NonNull Shift shift) {
                    BringgLog.error(TAG, "shift state sync error - when shift service started onShift was false, server shift on=" + shift.isOn());
                    BringgLog.nonFatal(new ShiftStateOutOfSyncException(lastKnownShiftStatus, shift));
                }

                @Override
                public void onGetShiftStatusFailed(@Nullable Shift lastShift) {
                    BringgLog.error(TAG, "error trying to sync shift state - when shift service started onShift was false, lastKnownShift on="
                            + (lastShift == null ? "null" : lastShift.isOn()));
                    BringgLog.nonFatal(new ShiftStateOutOfSyncException(lastKnownShiftStatus, null));
                }
            });
            return false;
        }

        return true;
    }

    /**
     * Both inventory executors must know the listener, because inventory can change through user
     * actions and through remote updates.
     */
    public void setTaskInventoryChangedListener(@NonNull TaskInventoryChangedListener taskInventoryChangedListener) {
        inventoryActionsExecutor.registerInventoryChangedListener(taskInventoryChangedListener);
        inventoryUpdateExecutor.registerInventoryChangedListener(taskInventoryChangedListener);
    }

    /**
     * Synchronized so concurrent stop calls do not disconnect the beacon supervisor at the same
     * time.
     */
    @Override
    public synchronized void stopBeaconService() {
        beaconDetectionSupervisor.disconnect();
    }

    public void registerTaskListChangedListener(@NonNull TaskListChangedListener listener) {
        taskMemoryUpdater.registerTaskListChangedListener(listener);
    }

    public void unRegisterTaskListChangedListener(@NonNull TaskListChangedListener listener) {
        taskMemoryUpdater.unRegisterTaskListChangedListener(listener);
    }

    public void registerParkingListener(@NonNull ParkingDrivingStateListener parkingDrivingStateListener) {
        getParkingDrivingStateNotifier().registerParkingListener(parkingDrivingStateListener);
    }

    /**
     * The same debug listener is attached to the four components that take part in home detection,
     * and the remove method detaches it from the same four.
     */
    public void addDebuggingHomeDetectionListener(DebuggingHomeDetectionListener listener) {
        smartAlertManager.addDebuggingHomeDetectionListener(listener);
        getHomeBaseManager().addDebuggingHomeDetectionListener(listener);
        bringgGeofenceProvider.addDebuggingHomeDetectionListener(listener);
        beaconDetectionSupervisor.addDebuggingHomeDetectionListener(listener);
    }

    public void removeDebuggingHomeDetectionListener(DebuggingHomeDetectionListener listener) {
        smartAlertManager.removeDebuggingHomeDetectionListener(listener);
        getHomeBaseManager().removeDebuggingHomeDetectionListener(listener);
        bringgGeofenceProvider.removeDebuggingHomeDetectionListener(listener);
        beaconDetectionSupervisor.removeDebuggingHomeDetectionListener(listener);
    }

    public void shiftAck(int status, long shiftId, String errorMessage) {
        // Logs the current stack with every ack. Only status 1 gets a ShiftAckCallback; every
        // other status is sent with no callback.
        BringgLog.info("SHIFT_ACK", "type=" + status + "shiftId=" + shiftId + ", message=" + errorMessage + ", stack=" + Utils.stackTraceToString(new Throwable()));
        shiftStatusUpdater.shiftAck(status, shiftId, errorMessage, status == 1 ? new ShiftAckCallback(this) : null);
    }

    @Override
    public void logout() {
        // When not logged in, the credentials are cleared instead, which runs logoutLocally only
        // if the authenticated flag is still set.
        if (!isLoggedIn()) {
            onCredentialsCleared();
            return;
        }

        final Shift shift = getShift();
        // A user off shift logs out through the login supervisor. On shift, a ShutdownTask with
        // argument 1 runs on the network executor instead.
        if (shift.isOff()) {
            loginSupervisor.logout(getApi());
        } else {
            sdkExecutors.network().execute(new ShutdownTask(this, 1));
        }
    }

    /**
     * Restores the database for the stored user. A stored user id of 0, a missing database file, a
     * failed init or any thrown error all end in logoutLocally, so the client never stays half
     * logged in.
     */
    public final void initDatabaseForUser(@NonNull Context context) {
        final long userId = keyValueStorage.getLong("userId");
        if (userId == 0) {
            logoutLocally();
            BringgLog.info(LogTag.DATA_BASE, "sdk started, no current user");
            return;
        }

        if (!getSdkDbStorage().isDbExist(context)) {
            logoutLocally();
            BringgLog.error(LogTag.DATA_BASE, "sdk started, db file doesn't exist");
            return;
        }

        try {
            String passwordHash = databasePasswordProvider.getPassword(userId);
            // A missing password is created for the user id, so a database file that outlived its
            // stored password still gets a password passed to initDB.
            if (TextUtils.isEmpty(passwordHash)) {
                passwordHash = databasePasswordProvider.createPassword(userId);
            }
            BringgLog.info(LogTag.DATA_BASE, "initializing database for, userId = " + userId + ", passwordHash="
                    + Utils.getStringHiddenStringValue(passwordHash));
            final boolean createdSuccessfully = getSdkDbStorage().initDB(this, userId, passwordHash);
            if (!createdSuccessfully) {
                logoutLocally();
                return;
            }
            final String region = environmentManager.getRegion();
            BringgLog.info(LogTag.DATA_BASE, "database successfully created, userId = " + userId
                    + ", region=" + region);
            // LiveData.setValue must be called on the main thread. This runs inside the
            // constructor, so this path assumes the client is built on the main thread.
            loggedInLiveData.setValue(true);

            // Credentials are restored for the region read from the environment manager.
            loginSupervisor.restoreUserCredentials(region);
        } catch (Throwable e) {
            // logout
            BringgLog.nonFatal(TAG, "initialization error creating db", e);
            logoutLocally();
        }
    }

    public final void logoutLocally() {
        BringgLog.info(LogTag.LOGIN, "sdk logout started");
        // The flag is cleared first, so the guards in methods reached during teardown, and
        // getConfiguration, already treat the user as logged out.
        authenticated = false;
        stopAllPolling();
        final Shift shift = getShift();
        // An active local shift is ended before storage and queues are cleared, so the shift
        // teardown still finds its components intact.
        if (shift.isOn()) {
            BringgLog.info(LogTag.END_SHIFT, "terminating local shift due to user logout");
            onShiftEnded();
        }
        getStorageHandler().stopAll();
        requestQueueExecutor.stopAndClear();
        httpRequestExecutor.onCredentialsCleared();
        getRealTimeConnection().onCredentialsCleared();
        chatProvider.logout();
        // Wipes the key-value storage except the listed keys, which keep the email, the listed pd
        // entries, environment and region, server choice, device id and the key store across
        // logouts.
        keyValueStorage.clearWithExclusions(
                "email_key",
                "param_pd_key",
                "pd_eiv_key",
                "environment",
                "environment_region",
                "selected_server",
                "device_id",
                "KEY_STORE");
        configurationProvider.clearConfiguration();
        getTaskFetcher().clear();
        taskMemoryUpdater.clear();
        loginSupervisor.clearUserId();
        // Work continues on the disk executor with a ShutdownTask using argument 0, and an
        // ActionRunnable is posted to the main thread. The device id and environment are persisted
        // after the storage clear.
        sdkExecutors.disk().execute(new ShutdownTask(this, 0));
        sdkExecutors.mainThread().execute(new ActionRunnable(this));
        deviceIdGenerator.persistDeviceId();
        environmentStore.persist();
    }

    /**
     * Wraps the caller's end-shift callback so local state follows the server. Success forwards
     * first and then ends the shift locally, failure only forwards, and retry-later stops the
     * shift monitors before forwarding.
     */
    public class EndShiftCallbackDelegate implements EndShiftCallback {

        @Nullable
        public final EndShiftCallback delegate;

        public EndShiftCallbackDelegate(@Nullable EndShiftCallback delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onEndShiftSuccess() {
            if (delegate != null) {
                delegate.onEndShiftSuccess();
            }

            BringgLog.info(LogTag.END_SHIFT, "onEndShiftSuccess response from remote");
            // Local end runs only after the caller's callback has run, so the caller sees success
            // before the shift monitors are torn down.
            BringgSDKClient.this.onShiftEnded();
        }

        @Override
        public void onEndShiftFailure(int errorCode) {
            BringgLog.error(LogTag.END_SHIFT, "end shift request failed (error code = " + errorCode + ")");
            if (delegate != null) {
                delegate.onEndShiftFailure(errorCode);
            }
        }

        @Override
        public void onEndShiftRetryLater() {
            // The monitors stop on retry-later, while the local shift state is left to the updater
            // until the end request finally succeeds.
            BringgSDKClient.this.stopShiftDependentMonitors();
            BringgLog.info(LogTag.END_SHIFT, "onEndShiftRetryLater() called");
            if (delegate != null) {
                delegate.onEndShiftRetryLater();
            }
        }
    }

    @Override
    public void endShift(@Nullable EndShiftCallback callback) {
        // When not authenticated there is nothing to end on the server, so the callback is told
        // the shift ended successfully.
        if (!authenticated) {
            BringgLog.error(TAG, "ignoring " + "end shift" + ", user not authenticated, stack=" + Utils.stackTraceToString(new Throwable()));

            if (callback != null) {
                callback.onEndShiftSuccess();
            }
            return;
        }

        // An end request already waiting with a retry scheduled only tells the caller to retry
        // later, and nothing new is sent.
        if (callback != null && shiftStatusUpdater.isWaitingForEndShiftResponse() && requestQueueExecutor.wasRetryScheduled()) {
            callback.onEndShiftRetryLater();
            return;
        } else if (isConnectionStatusOffline() && !shiftStatusUpdater.isWaitingForEndShiftResponse()) {
            BringgLog.info(TAG, "end shift requested while offline");
            if (callback != null) {
                callback.onEndShiftRetryLater();
            }
        }

        // The last location is read before the history upload and passed with the end request.
        final Location lastLocation = getLastLocation();
        reportLocationHistoryIfOnShift();
        shiftStatusUpdater.endShift(new EndShiftCallbackDelegate(callback), lastLocation);
    }

    public void startShiftFromRemote(long shiftId) {
        shiftStatusUpdater.startShiftFromRemote(shiftId);
    }

    /**
     * event from remote - end shift
     * this event can be ignored if we are (locally) already off shift
     * this event can be ignored if shiftId or deviceId are different from local id's
     *
     * @param shiftId  - end shift remotely with this shiftId
     * @param deviceId - end shift remotely with this deviceId
     */
    @Override
    public void onShiftEndedFromRemote(long shiftId, @NonNull String deviceId) {
        // Checks run in order: already off shift, then the shift id, then the device id. Each
        // mismatch is acked to the server with its own status code and leaves the local shift
        // running.
        final Shift shift = getShift();
        if (shift.isOff()) {
            if (shiftEndListener != null) {
                shiftEndListener.onEndShiftApproved();
            }
            BringgLog.info(LogTag.END_SHIFT, "got event but shift already off");
            return;
        }

        final long localShiftId = shift.getId();
        if (shiftId != localShiftId) {
            final String errorMessage = "shift ids are different: remote shiftId: " + shiftId
                    + ", local shiftId: " + localShiftId;
            BringgLog.info(LogTag.END_SHIFT, errorMessage);
            // Example: the remote event carries shift 42 while the local shift is 41. The event is
            // acked with status 5 and the error message, and the local shift continues.
            shiftAck(5, shiftId, errorMessage);
            return;
        }

        // check device id, if exists
        final String localDeviceId = deviceIdGenerator.getDeviceId();
        // The device check runs only when the event carries a non-empty device id, so an event
        // without one passes on the shift id alone.
        if (StringExtensions.nonEmpty(deviceId) && !localDeviceId.equals(deviceId)) {
            final String errorMessage = "wrong device id: " + deviceId + ", current device id: " + localDeviceId;
            BringgLog.info(LogTag.END_SHIFT, errorMessage);
            shiftAck(6, shiftId, errorMessage);
            return;
        }

        BringgLog.info(LogTag.END_SHIFT, "from event");
        // The ack with status 1 is sent before the local shift is ended.
        shiftAck(1, shiftId, "");
        endShiftLocallyFromRealtime();
    }

    /**
     * Ends the shift locally and then posts ShiftUiRunnable to the main thread, so the UI step
     * runs after the local teardown.
     */
    public void endShiftLocallyFromRealtime() {
        BringgLog.info(LogTag.END_SHIFT, "endShiftLocally from realtime event, stopping the world now");

        onShiftEnded();

        sdkExecutors.mainThread().execute(new ShiftUiRunnable(this));
    }

    public void onShiftEndApprovedByServer() {
        BringgLog.info(LogTag.END_SHIFT, "onShiftEndApproveByServer, stopping the world now");

        // Stops the shift monitors, reports the shift end with the current shift, stops network
        // tracking and the request queue, stops the shift service, cancels the next ETA-to-home
        // round, turns off the events counter and stops all polling.
        stopShiftDependentMonitors();
        shiftEventReporter.onShiftEnded(getShift());
        networkConnectionManager.stopTracking();
        requestQueueExecutor.stop();
        shiftStatusUpdater.stopShiftService();
        getEtaHomeSender().cancelNextIterationForCalcETA();
        eventsCounterManager.turnOffEventsCounter();
        stopAllPolling();
    }

    /**
     * Stops all three polling sources: task polling, chat polling and shift polling.
     */
    public final void stopAllPolling() {
        getPollingService().stopAll();
        chatProvider.stopPolling();
        shiftPollingExecutor.stopPolling();
    }

    public final void stopShiftDependentMonitors() {
        // Skipped only when the shift logic never started and the local state is off shift. Either
        // flag alone is enough to proceed with the teardown.
        if (!shiftLogicStarted && !isOnShift()) {
            BringgLog.warn(LogTag.END_SHIFT, "ignoring end shift - called when sdk not locally on-shift " + Utils.stackTraceToString(new Throwable()));
            return;
        }

        // Clearing the flag lets the next foreground service result run the full start sequence
        // again.
        shiftLogicStarted = false;

        BringgLog.info(LogTag.END_SHIFT, "stopping all shift dependent monitors");
        configurationProvider.clearOngoingRequests();
        runDataProvider.clear();
        inventoryActionsConfigProvider.clear();
        getTaskFetcher().clear();
        getHomeBaseManager().clearHomeState();
        simpleLocationReporter.resetLastHandleTime();
        stopBeaconService();
        locationMonitorBroadcaster.unregisterGpsStatusChanges(context);
        powerConnectionBroadcaster.unregisterPowerConnectionReceiver(context);

        getParkingDrivingStateNotifier().unRegisterParkingListener(parkingDetector);
        getParkingDrivingStateNotifier().unRegisterParkingListener(locationEventAnalyticsReporter);
        parkingDetector.unRegisterParkingStateChangedListener(parkingReporter);

        parkingDetector.reset();

        deviceConfigurationSupervisor.stop();
        getActivityController().stopActivityUpdate();

        locationManager.disconnect();
        bringgGeofenceProvider.removeAllGeofences();
        getRealTimeConnection().disconnect();
        // The long-process holder and monitor are cleared only when the configuration enables
        // long-process requests, matching the same check in getLongProcessActionsHolder.
        if (getConfiguration().isEnableLongProcessRequest()) {
            longProcessActionsHolder.clear();
            longProcessRequestMonitor.reset();
        }
        vehicleRepository.clearVehicleAssignment();
        loginSupervisor.onShiftEnded();
        routeOptimizer.onShiftEnded();

        // Detection stops and the four listeners registered at shift start are removed, whatever
        // the Bluetooth monitoring setting was.
        carBluetoothDetector.stopDetection(context);
        carBluetoothDetector.unregisterCarBTStateChangedListener(parkingDetector);
        carBluetoothDetector.unregisterCarBTStateChangedListener(smartAlertManager);
        carBluetoothDetector.unregisterCarBTStateChangedListener(getHomeBaseManager());
        carBluetoothDetector.unregisterCarBTStateChangedListener(parkingDrivingStateNotifier);

        sdkExecutors.mainThread().execute(new ShiftCleanupRunnable(this));
    }

    @Override
    public void onCurrentTaskResume(@NonNull evlaria.models.tasks.Task currentTask) {
        // Resuming a task may change the required location settings, so location updates are
        // refreshed; this does nothing off shift.
        updateLocationIfOnShift();
    }

    @Override
    public void startShiftAndWaitForApproval(boolean isRouteMode,
                                             @NonNull StartShiftCallback shiftStatusCallback) {
        // Shift start and creation requests go straight to the shift status updater. The
        // foreground service it controls later triggers the start sequence in the ResultReceiver.
        shiftStatusUpdater.startShiftAndWaitForApproval(isRouteMode, shiftStatusCallback);
    }

    @Override
    public void startShiftAndNotifyServer(boolean isRoute) {
        shiftStatusUpdater.startShiftAndNotifyServer(isRoute);
    }

    public void createPendingShift(boolean isRouteMode,
                                   @NonNull CreatePendingShiftCallback shiftStatusCallback) {
        shiftStatusUpdater.requestCreatePendingShift(isRouteMode, shiftStatusCallback);
    }

    public int getLocationReportSpeedInSeconds() {
        // Converts the report interval to whole seconds by integer division, for example 30500 ms
        // gives 30. Returns 0 off shift.
        return isOnShift() ? (int) (simpleLocationReporter.getLocationReportIntervalMillis() / 1000L) : 0;
    }

    public int getLocationUpdateSpeedInSeconds() {
        // The cast applies to the frequency before the division by 1000, for example 15000 gives
        // 15. Returns 0 off shift.
        return isOnShift() ? (int) simpleLocationReporter.getLocationUpdateFrequency() / 1000 : 0;
    }

    /**
     * Blocking network call, so it must run on a worker thread and may throw JSONException while
     * parsing.
     */
    @Nullable
    @WorkerThread
    public List<Shift> fetchShiftsHistory() throws JSONException {
        return shiftStatusUpdater.fetchShiftsHistory();
    }

    @Override
    @NonNull
    public Shift getShift() {
        // The shift status updater holds the shift state; isOnShift and the shift guards
        // throughout this client read it through here.
        return shiftStatusUpdater.getShift();
    }


    public List<Achievement> getAchievements() {
        return shiftStatusUpdater.getAchievements();
    }

    @Override
    public void uploadPendingLocationHistory(@Nullable Location location) {
        // Uploads are dropped when not authenticated or off shift, and the current stack is
        // logged. A non-null location is first passed to the reporter with the started task ids,
        // and the pending history is uploaded afterwards.
        if (!authenticated) {
            BringgLog.error(TAG, "uploadPendingLocationHistory - ignoring location update because user is not authenticated, stack=" + Utils.stackTraceToString(new Throwable()));
            return;
        }

        if (!isOnShift()) {
            BringgLog.error(TAG, "uploadPendingLocationHistory - ignoring location update because user is off-shift, stack=" + Utils.stackTraceToString(new Throwable()));
            return;
        }

        if (location != null) {
            final LongSparseArray<Long> startedTasksIds = getStartedTaskIdsArray();
            simpleLocationReporter.onLocation(location, startedTasksIds);
        }

        reportLocationHistoryIfOnShift();
    }

    public final void reportLocationHistoryIfOnShift() {
        // Shared guard used by endShift, uploads and connection recovery, so history is sent only
        // while authenticated and on shift.
        if (authenticated && isOnShift()) {
            reportLocationProvider.reportLocationHistory();
        }
    }

    public void refreshConfiguration() {
        if (authenticated) {
            configurationProvider.updateAppConfigurationFromRemote();
        }
    }

    public void refreshShiftState() {
        // The shift state is requested only when authenticated, logged in, the request queue is
        // empty and the device is online. Any failed check returns quietly, so queued requests are
        // not overtaken by a fresh server state.
        if (!authenticated) {
            return;
        }
        if (!isLoggedIn()) {
            return;
        }
        if (!requestQueueExecutor.isEmpty()) {
            return;
        }
        if (isConnectionStatusOffline()) {
            return;
        }

        BringgLog.info(LogTag.GET_SHIFT, "get shift status from remote");
        shiftStatusUpdater.getShiftStatusFromRemote(new ShiftStatusCallback(this, null));
    }

    @Override
    public void syncLocalShiftStateWithServer(final @NonNull GetShiftResultCallback callback) {
        // Before login the callback fails at once with the local shift, and the caller's stack is
        // logged.
        if (authenticated) {
            BringgLog.info(LogTag.GET_SHIFT, "sync shift state called, region=" + getRegion());
            shiftStatusUpdater.getShiftStatusFromRemote(new ShiftStatusCallback(this, callback));
        } else {
            BringgLog.error(LogTag.GET_SHIFT, "sync shift state called before login, stack=" + Utils.stackTraceToString(new Throwable()));
            callback.onGetShiftStatusFailed(getShift());

        }
    }

    @Override
    public void syncShiftStateWithServerForceBypassQueue(@NonNull GetShiftResultCallback callback) {
        BringgLog.info(LogTag.GET_SHIFT, "sync shift state from remote without queue");
        shiftStatusUpdater.syncShiftStateWithServerForceBypassQueue(new ShiftStatusCallback(this, callback));
    }

    /**
     * ends the shift locally and stops all shift dependent logic
     */
    @Override
    public void onShiftEnded() {
        // The shift is marked ended in the updater first, and then the same teardown as a
        // server-approved end runs.
        shiftStatusUpdater.endShiftLocally();
        onShiftEndApprovedByServer();
    }

    public void onNetworkConnectionResumed() {
        // After reconnecting, an on-shift server state re-uploads location history. An off-shift
        // server state ends the shift as if a remote end arrived, with the local device id, so
        // that check passes and only the shift id must match.
        syncLocalShiftStateWithServer(new GetShiftResultCallback() {
            @Override
            public void onGetShiftStatusResult(@NonNull Shift shift) {
                if (shift.isOn()) {
                    if (authenticated) {
                        reportLocationHistoryIfOnShift();
                    }
                } else {
                    onShiftEndedFromRemote(shift.getId(), deviceIdGenerator.getDeviceId());
                }
            }

            @Override
            public void onGetShiftStatusFailed(@Nullable Shift lastShift) {
                BringgLog.error(LogTag.GET_SHIFT, "failed to obtain shift from server after connection restored");
            }
        });
    }

    @Override
    public void onNewConfigurationSuccess(@NonNull Configuration newConfig) {

        // Configuration changes apply only on shift: location settings refresh, the activity
        // controller updates only while the foreground service runs, and the lean update flag is
        // copied to the realtime connection.
        if (isOnShift()) {
            updateLocationIfOnShift();

            if (foregroundServiceStateProvider.isForegroundServiceRunning()) {
                getActivityController().updateConfig(newConfig);
            }
            this.realTimeConnection.setUseLeanTaskUpdates(newConfig.getFeatureFlags().isUseLeanTaskUpdatesEnabled());
        }
    }

    /**
     * Entry point for re-applying location settings. Most task, waypoint, speed and accuracy
     * callbacks come here, and it does nothing off shift.
     */
    public final void updateLocationIfOnShift() {
        if (!isOnShift()) {
            return;
        }

        locationManager.updateAndStartLocationWithPermissionCheck();
    }

    /**
     * The accuracy, distance and speed-mode changes all only re-apply location settings.
     */
    @Override
    public void onAccuracyLevelChanged(int accuracyStatus) {
        updateLocationIfOnShift();
    }

    @Override
    public void onDistanceLevelChanged(int distanceStatus) {
        updateLocationIfOnShift();
    }

    @Override
    public void onSpeedStatusChanged(boolean isRouteMode) {
        updateLocationIfOnShift();
    }

    @Override
    public void onSpeedChanged(@NonNull UserSpeed speed) {
        // The shared speed object is updated before the parking state is checked, so the notifier
        // sees the new speed.
        userSpeed.update(speed);
        getParkingDrivingStateNotifier().checkStateOnSpeedChange();
    }

    @Override
    public void onSpeedSame() {
        getParkingDrivingStateNotifier().checkStateBySpeed();
    }

    @Override
    public void onActiveTaskCleared(long taskId) {
        updateLocationIfOnShift();
        // A task id of 0 refreshes location settings but removes no geofences.
        if (taskId == 0) {
            return;
        }
        removeGeofencesForTask(taskId);
    }

    @Override
    public void onWayPointCheckIn(@NonNull Waypoint waypoint) {
        // Check-in events off shift are logged with their stack and ignored. On shift, location is
        // refreshed and a geofence is set for the waypoint.
        if (!isOnShift()) {
            BringgLog.error(TAG, "ignoring waypoint check-in event while off shift, waypointId=" + waypoint.getId() + ", stack=" + Utils.stackTraceToString(new Throwable()));
            return;
        }
        updateLocationIfOnShift();
        this.getTaskGeofenceGenerator().setGeofenceForWayPoint(waypoint);
    }

    @Override
    public long getSecondsSinceLastLocationReport() {
        return simpleLocationReporter.getSecondsSinceLastLocationReport();
    }

    public void setOnLeftHomeListener(@Nullable OnLeftHomeListener listener) {
        homeStateEventCallback.setOnLeftHomeListener(listener);
    }

    /**
     * One analytics reporter is shared by the smart alert manager, the home event reporter, the
     * parking detector and the location blocker; passing null is allowed by the annotation.
     */
    public void setAnalyticsEventReporter(@Nullable EventReporter eventReporter) {
        smartAlertManager.setHomeEventReporter(eventReporter);
        homeEventReporter.setEventReporter(eventReporter);
        parkingDetector.setEventReporter(eventReporter);
        locationBlocker.setEventReporter(eventReporter);
    }

    public void setShiftEventReporter(@Nullable EventReporter eventReporter) {
        shiftEventReporter.setEventReporter(eventReporter);
    }

    @Override
    public boolean isConnected() {
        // Connection state, subscription state and the time of the last event all come from the
        // realtime client.
        return getRealTimeConnection().isConnected();
    }

    @Override
    public boolean isSubscribed() {
        return getRealTimeConnection().isSubscribed();
    }

    @Override
    public long getLastEventTime() {
        return getRealTimeConnection().getLastEventTime();
    }

    public void reportAnalyticsDeliveryBlocksInvite(long deliveryBlockId, boolean enableNotify) {
        deliveryBlocksProvider.reportAnalyticsDeliveryBlocksInvite(deliveryBlockId, enableNotify);
    }

    @VisibleForTesting
    public void sendLogsIfNeeded() {
        logsReportSupervisor.reportIfNeeded();
    }

    public void assignToDeliveryBlock(long deliveryBlockId, final Callback<DeliveryBlock> callback) {
        deliveryBlocksProvider.assignToDeliveryBlock(deliveryBlockId, callback);
    }

    public void unassignToDeliveryBlock(long deliveryBlockId, final Callback<DeliveryBlock> callback) {
        deliveryBlocksProvider.unassignToDeliveryBlock(deliveryBlockId, callback);
    }

    public void getDeliveryBlocks(final Callback<List<DeliveryBlock>> callback) {
        deliveryBlocksProvider.getDeliveryBlocks(callback);
    }

    public void setLoggingCurl(boolean enable) {
        httpRequestExecutor.setLoggingCurl(enable);
    }

    public void setGoogleApiTaskErrorListener(@Nullable GoogleApiTaskErrorListener errorListener) {
        // One listener receives Google API task errors from both the activity controller and the
        // location manager.
        activityController.setGoogleApiTaskErrorListener(errorListener);
        locationManager.setGoogleApiTaskErrorListener(errorListener);
    }

    public void sendCommentOnAddress(long taskId, long waypointId,
                                     @Nullable TaskActionItem actionItem,
                                     @NonNull String adminComment) {
        getCommentAddressApiProvider().sendComment(taskId, waypointId, actionItem, adminComment);
    }

    public void setHandsFreeInteraction(@NonNull HandsFreeInteraction handsFreeInteraction) {
        this.handsFreeInteraction = handsFreeInteraction;
    }

    @Override
    public void setOnShiftStartedListener(@Nullable OnShiftStartedListener onShiftStartedListener) {
        shiftStartedListener = onShiftStartedListener;
        // A listener set while already authenticated and on shift is called at once, so it does
        // not miss the start that already happened.
        if (onShiftStartedListener != null) {
            if (authenticated && isOnShift()) onShiftStartedListener.onShiftStarted();
        }
    }

    public void setLocationWaypointProvider(
            @Nullable LocationWaypointProvider locationWaypointProvider) {
        parkingReporter.setLocationWaypointProvider(locationWaypointProvider);
    }

    @NonNull
    @WorkerThread
    public List<Task> getHistoryTasks(int skip) {
        // A null member id is passed to the interactor. The other overload passes an explicit
        // member id, and both block on a worker thread.
        return taskHistoryInteractor.getHistoryTasks(null, skip);
    }

    @NonNull
    @WorkerThread
    public List<Task> getHistoryTasks(long memberId, int skip) {
        return taskHistoryInteractor.getHistoryTasks(memberId, skip);
    }

    @NonNull
    public Collection<BeaconDetector> getConnectedBeaconDetectors() {
        return beaconDetectionSupervisor.getConnectedDetectors();
    }

    @Override
    @NonNull
    public ParkingDetectorConfiguration getParkingDetectorConfiguration() {
        // The full configuration object serves as the parking detector configuration.
        return getConfiguration();
    }

    @Override
    @Nullable
    public User getCurrentUser() {
        return loginSupervisor.getUserFromCache();
    }

    /** The driver's name as the author of notes and pictures; empty when not known. */
    @NonNull
    public String getCurrentUserName() {
        User user = getCurrentUser();
        // Returns an empty string when there is no cached user or the user has no name.
        return user == null || user.name == null ? "" : user.name;
    }

    @Override
    public boolean isLoggedIn() {
        return loginSupervisor.isLoggedIn();
    }

    @SuppressWarnings("unused")
    @NonNull
    public LiveData<BringgUser> getUser() {
        return loginSupervisor.getUser();
    }

    @NonNull
    public ActivityController getActivityController() {
        return activityController;
    }

    @NonNull
    public ParkingDrivingStateNotifierProvider getParkingDrivingStateNotifier() {
        return parkingDrivingStateNotifier;
    }


    @Override
    public int getCurrentActivity() {
        return activityController.getCurrentActivity();
    }

    @Override
    public int getCurrentActivityConfidence() {
        return activityController.getCurrentActivityConfidence();
    }

    @Override
    public int getCurrentActivityConfidenceLevel() {
         return getActivityController().getCurrentActivityConfidenceLevel();
    }

    @Override
    public int getCurrentUserActivity() {
        return getActivityController().getCurrentUserActivity();
    }

    @Override
    public long getLastTimeActivityChanged() {
        return getActivityController().getLastTimeActivityChanged();
    }

    @Override
    public int getCurrentUserActivityType() {
        // The user activity type comes from the parking detector, while the other activity getters
        // read the activity controller.
        return parkingDetector.getCurrentUserActivityType();
    }

    @Nullable
    @Override
    public Location getLastLocation() {
        return locationManager.getLastLocation();
    }

    @SuppressWarnings("unused")
    public long getLastLocationUpdateReceivedAt() {
        return locationManager.getLastLocationUpdateReceivedAt();
    }

    @NonNull
    public LiveData<Location> getLastKnownLocation() {
        return locationManager.getLastKnownLocation();
    }

    @Override
    @NonNull
    public LiveData<Boolean> isLocationAvailable() {
        return locationManager.isLocationAvailable();
    }

    @SuppressWarnings("unused")
    public long getTimeLocationClientConnectedAt() {
        return locationManager.getTimeLocationClientConnectedAt();
    }

    @Override
    public boolean isEnableLongProcessRequest() {
        return getConfiguration().isEnableLongProcessRequest();
    }

    @NonNull
    public LongProcessActionsHolder getLongProcessActionsHolder() {
        // Throws BringgIllegalAccessException when the configuration disables long-process
        // requests, so callers must check isEnableLongProcessRequest first.
        if (!getConfiguration().isEnableLongProcessRequest()) {
            throw new BringgIllegalAccessException("isEnableLongProcessRequest is disable from configuration");
        }

        return longProcessActionsHolder;
    }

    public void setSelectedServerConfig(@NonNull ServerConfig serverConfig) {
        endPointConfigProvider.setSelectedServerConfig(serverConfig);
    }

    public void setEndPointList(@NonNull Collection<ServerConfig> endPointList) {
        endPointConfigProvider.setServerList(endPointList);
    }

    @NonNull
    @Override
    public Configuration getConfiguration() {

        // Before authentication, and after logoutLocally clears the flag, the configuration comes
        // from local storage; afterwards it comes from the provider's current configuration.
        if (!authenticated) {
            return configurationProvider.getConfigFromLocalStorage();
        }

        return configurationProvider.getConfiguration();
    }

    @NonNull
    public KeyValueStorage getKeyValueStorage() {
        return keyValueStorage;
    }

    @Nullable
    public ServerConfig getSelectedServerConfig() {
        return endPointConfigProvider.getSelectedServerConfig();
    }

    public long getMinTimeBetweenLocationReports() {
        // The minimum gap is the reporter's report interval and the maximum is its longest allowed
        // time between reports, both passed through unchanged.
        return simpleLocationReporter.getLocationReportIntervalMillis();
    }

    public long getMaxDelayBetweenLocationReports() {
        return simpleLocationReporter.getMaxTimeBetweenReports();
    }

    @NonNull
    @Override
    public UserSpeed getUserSpeed() {
        return userSpeed;
    }

    @NonNull
    public Collection<BringgGeofence> getCurrentGeofences() {
        return bringgGeofenceProvider.getCurrentGeofences();
    }

    /**
     * Get the current geofence ids on this device.
     *
     * @return string representation of the list of geofence ids.
     */
    @NonNull
    public String printCurrentGeofenceIds() {
        return bringgGeofenceProvider.printCurrentGeofenceIds();
    }

    @Override
    public JsonObject getDeviceDataJson() {
        return DeviceData.getDeviceDataJson(context);
    }

    @NonNull
    @VisibleForTesting
    public CommentAddressApiProvider getCommentAddressApiProvider() {
        return commentAddressApiProvider;
    }

    public boolean isDeviceStorageFull() {
        // Compares free space in whole megabytes against 100. For example 150,000,000 bytes gives
        // 143 MB, which is false, while 90,000,000 bytes gives 85 MB, which is true.
        return ((context.getFilesDir().getFreeSpace() / 1024 / 1024) < 100);
    }

    public void setErrorCallback(@NonNull ErrorCallback callback) {
        httpErrorCallBack.setErrorCallback(callback);
    }

    public void setThrottlingErrorListener(@Nullable ThrottlingErrorListener throttlingErrorListener) {
        this.throttlingErrorListener = throttlingErrorListener;
    }

    @NonNull
    public LiveData<ChatDataStore> chatLiveData() {
        return chatProvider.getChatLiveData();
    }

    @Override
    public boolean isConnectionStatusOffline() {
        // Online and offline are defined only by the connectivity LiveData's active connection
        // check.
        return !isConnectionStatusOnline();
    }

    @NonNull
    public LiveData<Boolean> isShiftActive() {
        return shiftActiveLiveData;
    }

    @Override
    public boolean isLowBattery() {
        return getBatteryState().isLow();
    }

    @Override
    public boolean isOnShift() {
        // Requires both a logged-in supervisor and a shift that is on, so a shift left on in
        // storage does not count after logout.
        return isLoggedIn() && (getShift().isOn());
    }

    @Override
    @NonNull
    public ParkingState getCurrentParkingState() {
        return parkingDetector.getCurrentParkingState();
    }

    public void removeGeofencesForTask(long taskId) {
        bringgGeofenceProvider.removeGeofencesForTask(taskId);
    }

    @Override
    @NonNull
    public List<Deposit> getDoneDeposits() {
        return getSdkDbStorage().getDoneDeposits();
    }

    @Override
    @NonNull
    public List<Deposit> getOpenDeposits() {
        return getSdkDbStorage().getOpenDeposits();
    }

    @Override
    @NonNull
    public List<Task> getTasksWithPendingCash() {
        return getSdkDbStorage().getTasksWithPendingCash();
    }

    @Override
    @NonNull
    public List<Task> getTasksAvailableForDeposit() {
        return getSdkDbStorage().getTasksAvailableForDeposit();
    }

    @Override
    @NonNull
    public List<Deposit> getAllDeposits() {
        return getSdkDbStorage().getAllDeposits();
    }

    @Override
    public void addDeposits(List<Deposit> depositList) {
        getSdkDbStorage().addDeposits(depositList);
    }

    @Override
    public void updateDeposit(long depositId, float amount, String notes) {
        getSdkDbStorage().updateDeposit(depositId, amount, notes);
    }

    @Override
    public void clearOpenDeposits() {
        getSdkDbStorage().clearOpenDeposits();
    }

    @Override
    public void clearDoneDeposits() {
        getSdkDbStorage().clearDoneDeposits();
    }

    @Override
    @NonNull
    public ActivityDetectionConfig getActivityDetectionConfig() {
        return getConfiguration().getActivityDetectionConfig();
    }

    @Override
    public ApiKeyConfig getApiKeyConfig() {
        return getConfiguration().getApiKeyConfig();
    }

    @Override
    public void handleResponseFromAsyncRequest(@Nullable WrappedRequest request, @Nullable WrappedResponse response) {
        // With both request and response present, a success returns at once, but first a
        // successful DELETE to a URL containing "/shift" ends the shift locally when an end
        // response was awaited. Throttled and irrecoverable failures also return.
        if (request != null && response != null) {
            if (response.success()) {
                // Example: a successful DELETE to a URL containing "/shift/7" while waiting for
                // the end response runs endShiftLocallyFromRealtime and then notifies
                // shiftEndListener.
                final boolean isEndShiftRequest = request.getMethod().equalsIgnoreCase("DELETE") && request.getUrl().contains("/shift");
                if (isEndShiftRequest && isWaitingForEndShiftResponse()) {
                    endShiftLocallyFromRealtime();

                    if (shiftEndListener != null) {
                        shiftEndListener.onEndShiftApproved();
                    }
                }
                return;
            }

            if (throttlingErrorListener != null && response.throttled()) {
                throttlingErrorListener.handleThrottlingError(response, request.getUrl());
                return;
            }

            if (response.irrecoverableHttpError() || response.irrecoverableConnectionError()) {
                return;
            }
        }

        // Reached for other failures or missing request data. If the end-shift response is still
        // pending, the end listener is told it is waiting.
        if (isWaitingForEndShiftResponse()) {
            if (shiftEndListener != null) {
                shiftEndListener.onWaitingForEndShiftResponse();
            }
        }
    }

    @Override
    public boolean isWaitingForEndShiftResponse() {
        return shiftStatusUpdater.isWaitingForEndShiftResponse();
    }

    public void handleGoingOfflineWarning() {
        // Location settings are refreshed, then the last fix is reported at once with the started
        // task ids. Without a fix, only a log line is written.
        updateLocationIfOnShift();
        final Location lastLocation = getLastLocation();
        if (lastLocation != null) {
            BringgLog.info(TAG, "warned before offline - updating last location from " + lastLocation.getTime());
            final LongSparseArray<Long> startedTasksArray = getStartedTaskIdsArray();
            reportLocationProvider.reportLocation(lastLocation, startedTasksArray);
        } else {
            BringgLog.info(TAG, "warned before offline - no last location");
        }
    }

    @NonNull
    public LongSparseArray<Long> getStartedTaskIdsArray() {
        return getTaskProvider().getStartedTasksIds();
    }

    @Override
    public void onConnectionError(IOException exception, WrappedRequest request) {
        // A connection error only downgrades a network that still looks online to the
        // bad-connection state. An offline state is left unchanged.
        if (isConnectionStatusOnline()) {
            networkConnectionManager.updateState(StateNetwork.NETWORK_STATE_BAD_CONNECTION);
        }
    }

    @Override
    public void onNewConfigurationFailed(int errorCode, Configuration currentConfiguration) {
        // ignored
    }


    @Override
    public void startBeaconServiceIfNeeded(@Nullable Home homeBase) {
        // The work is posted to the main thread with the home base, which may be null.
        sdkExecutors.mainThread().execute(new AnimationEndAction(this, homeBase));
    }

    public void startSyncNotifierServiceIfNeeded() {
        foregroundServiceManager.startSyncServiceIfNeeded();
    }

    @Override
    public void resetHomeStateAfterConfigChange() {
        // Off shift the home state is not reset. On shift it is recalculated from the last
        // location after a configuration change.
        if (!isOnShift()) {
            return;
        }
        homeStateHelper.resetHomeStateAfterConfigChange(getLastLocation());
    }

    @Override
    @NonNull
    public BatteryState getBatteryState() {
        return batteryMonitor.getBatteryState();
    }

    @NonNull
    public LiveData<Boolean> isLoggedInLiveData() {
        return loggedInLiveData;
    }

    @NonNull
    public LiveData<Shift> shiftLiveData() {
        return shiftMutableLiveData;
    }

    @Override
    @NonNull
    public SecuredStorage getStorage() {
        return sdkDbStorage;
    }

    @Override
    @NonNull
    public RunDataProvider getRunDataProvider() {
        return runDataProvider;
    }

    @Override
    public void reportLocation(@NonNull LocationReportData locationReportData) {
        // Locations are sent over realtime only while it is connected; otherwise this call drops
        // them.
        if (isConnected()) {
            getRealTimeConnection().reportLocation(locationReportData);
        }
    }

    @Override
    public void reportSilentStartTask(@NonNull Task task) {
        taskSilentReporterProvider.reportSilentStart(task.getId());
    }

    @NonNull
    @Override
    public TaskFetcher getTaskFetcher() {
        // The fetcher, polling handler and the getters that follow return the same instances built
        // in the constructor, typed as their public interfaces.
        return sdkTaskFetcher;
    }

    @Override
    @NonNull
    public PollingService getPollingService() {
        return pollingHandler;
    }

    @NonNull
    public TaskAutomator getTaskAutomator() {
        return taskAutomator;
    }

    @NonNull
    public WaypointActions getWaypointActions() {
        return waypointActionsExecutor;
    }

    @NonNull
    public CustomerActions getCustomerActions() {
        return customerActions;
    }

    @NonNull
    public TaskActions getTaskActions() {
        return taskActionsExecutor;
    }

    @Override
    @NonNull
    public InventoryActions getInventoryActions() {
        return inventoryActionsExecutor;
    }

    @NonNull
    public ClusterActions getClusterActions() {
        return clusterActions;
    }

    @NonNull
    public ScanActions getScanSupervisor() {
        return scanActions;
    }

    @NonNull
    public TaskScanActions getTaskScanActions() {
        return taskScansExecutor;
    }

    @NonNull
    public InventoryScanActions getInventoryScanActions() {
        return inventoryScansExecutor;
    }

    @NonNull
    public RunActions getRunActions() {
        return runActions;
    }

    @NonNull
    public GeofenceStateListener getWaypointGeofenceEvents() {
        return this.waypointGeofenceEvents;
    }

    @NonNull
    public LiveData<Event<WayPointGeofenceEvent>> geofenceEvents() {
        return waypointGeofenceEvents.getGeofenceEvents();
    }

    @NonNull
    public GeofenceEventHandler getGeofenceEventHandlerProvider() {
        return geofenceEventHandler;
    }

    @NonNull
    public ActionSubmitter getActionSubmitter() {
        return actionSubmitter;
    }

    @NonNull
    @SuppressWarnings("unused")
    public NoteActions getWaypointNoteActions() {
        return noteActionsExecutor;
    }

    @Override
    public void onTaskCheckOutAndNotDone(@NonNull evlaria.models.tasks.Task task, long wayPointId, long taskId) {

        // A checked-out but unfinished task loses the geofence of the left waypoint and gains
        // geofences for its future waypoints. addGeofences drops them off shift.
        updateLocationIfOnShift();
        bringgGeofenceProvider.removeGeofencesForWayPoint(wayPointId);
        addGeofences(getTaskGeofenceGenerator().getGeofenceForFutureWayPoints(task));
    }

    @Override
    public void onTaskAdded(@NonNull Task task) {
        BringgLog.info(TAG, "onTaskAdded() called with: task_id=" + task.getId());
        // A task that is added again is first removed from the cancelled tasks map.
        taskRemovedEventHandler.removeFromCancelledTasksMap(task.getId());

        final Configuration configuration = getConfiguration();
        // Geofences are added only in route mode for an accepted task while on shift. The
        // generator either allows geofences for this task's future waypoints, or the full future
        // set is rebuilt without updating the list.
        if (configuration.isRouteMode() && task.isAccepted() && isOnShift()) {
            if (taskGeofenceGenerator.allowMoreFutureGeofences()) {
                addGeofences(taskGeofenceGenerator.getGeofenceForFutureWayPoints(task));
            } else {
                addFutureGeofences(false);
            }
        }
    }

    @Override
    public void onTaskStarted(@NonNull evlaria.models.tasks.Task task) {
        // Start events off shift are logged with their stack and ignored. On shift, the hands-free
        // hook hears of the start before the location and geofence updates.
        if (!isOnShift()) {
            BringgLog.error(TAG, "ignoring start task event while off shift, taskId=" + task.getId() + ", stack=" + Utils.stackTraceToString(new Throwable()));
            return;
        }

        if (handsFreeInteraction != null) {
            handsFreeInteraction.onTaskStarted(task.getId());
        }
        updateLocationIfOnShift();
        addGeofences(getTaskGeofenceGenerator().getGeofenceForFutureWayPoints(task));
    }

    @Override
    public void onTaskListSet() {
        updateLocationIfOnShift();
    }

    @Override
    public void onTaskRemoved(long taskId) {
        // Runs the active-task cleanup first, which removes the task's geofences, then
        // recalculates route-mode geofences from the sorted tasks when the generator asks for it,
        // and finally tells the memory updater about the removal.
        onActiveTaskCleared(taskId);
        final boolean isRouteMode = getConfiguration().isRouteMode();
        final int tasksCount = getTaskProvider().getTaskCount();
        final TaskGeofenceGenerator taskGeofenceGenerator = getTaskGeofenceGenerator();
        if (isRouteMode && isOnShift() && taskGeofenceGenerator.shouldRecalculateFor(tasksCount)) {
            final List<Task> taskList = getTaskAutomator().getSortedTasks();
            addGeofences(taskGeofenceGenerator.getGeofencesForFutureTasks(taskList));
        }
        taskMemoryUpdater.onTasksRemoved(Collections.singletonList(taskId));
    }

    @Override
    public boolean isAuthenticated() {
        return authenticated;
    }

    @NonNull
    public ImageStorage getImageStorage() {
        return imageStorage;
    }

    @NonNull
    public RouteOptimizationResponseListener getRouteOptimizationCallback() {
        return routeOptimizer;
    }

    @NonNull
    public RouteOptimizer getRouteOptimizer() {
        return routeOptimizer;
    }

    @Override
    public boolean isConnectionStatusOnline() {
        return networkConnectivity().hasActiveConnection();
    }

    @NonNull
    public NetworkConnectivityLiveData networkConnectivity() {
        return networkConnectivityLiveData;
    }

    @NonNull
    public FloatingInventoryData getFloatingInventoryData() {
        return floatingInventoryData;
    }

    @NonNull
    public RemoteTaskEventHandler getTaskEventHandler() {
        return realtimeTaskEventListener;
    }

    @NonNull
    public RemoteWaypointEventHandler getWaypointEventHandler() {
        return realtimeWaypointEventListener;
    }

    @NonNull
    public FloatingInventoryActions getFloatingInventoryActions() {
        return floatingInventoryActions;
    }

    /**
     * The login supervisor is exposed through three separate interfaces for login, user lookup and
     * credentials.
     */
    @NonNull
    public LoginApi getLoginApi() {
        return loginSupervisor;
    }

    @NonNull
    public UserProvider getUserProvider() {
        return loginSupervisor;
    }

    @Override
    @NonNull
    public UserCredentials getUserCredentials() {
        return loginSupervisor;
    }

    @NonNull
    public TaskProvider getTaskProvider() {
        return taskProvider;
    }

    @NonNull
    public Executors getSdkExecutors() {
        return sdkExecutors;
    }

    public boolean isLocal() {
        // When the HTTP executor reports local mode, onCredentialsUpdated replaces the region with
        // "local".
        return httpRequestExecutor.isLocal();
    }

    @NonNull
    public EmergencyClient getEmergencyClient() {
        return emergencyClient;
    }

    public void setOnShiftEndedListener(@NonNull OnShiftEndedEventListener onShiftEndedEventListener) {
        this.shiftEndedEventListener = onShiftEndedEventListener;
    }

    public void setOnEndShiftResponseListener(@Nullable OnShiftEndListener onShiftEndListener) {
        this.shiftEndListener = onShiftEndListener;
    }

    @NonNull
    public ShiftPreconditionsChecker getShiftPreconditionsChecker() {
        return shiftPreconditionsChecker;
    }

    public boolean hasActiveGeofenceForWayPoint(long wayPointId) {
        // True when the geofence provider holds a geofence for the given waypoint id.
        return bringgGeofenceProvider.getGeofenceOfWayPoint(wayPointId) != null;
    }

    @NonNull
    public TaskActionsProvider getTaskActionsProvider() {
        return taskActionsProvider;
    }

    @NonNull
    public TaskRemovedEventHandler getTaskRemovedEventHandler() {
        return taskRemovedEventHandler;
    }

    @NonNull
    public AdminMessageEventListener getAdminMessageEventListener() {
        return adminMessageStorage;
    }

    public void sendLogs(@NonNull LogFile logFile) {
        logsReportSupervisor.sendLogFile(logFile);
    }

    @NonNull
    public BreakActions getBreakActions() {
        return breakActionsExecutor;
    }

    @NonNull
    public BreakProvider getBreakProvider() {
        return tasksBreaksStorage;
    }

    @NonNull
    public VehicleRepository getVehicleRepository() {
        return vehicleRepository;
    }

    @NonNull
    public GeocodeProvider getGeocodeProvider() {
        return geocodeProvider;
    }

    @NonNull
    public AdminMessageRepository getAdminMessageRepository() {
        return adminMessageStorage;
    }

    @NonNull
    public TaskGeofenceGenerator getTaskGeofenceGenerator() {
        return taskGeofenceGenerator;
    }

    @Override
    public void onCredentialsCleared() {
        // Calls onCredentialsUpdated with no user and empty tokens, which logs out locally only if
        // the user was authenticated.
        onCredentialsUpdated(environmentManager.getRegion(), null, "", "");
    }

    @Override
    public void onCredentialsUpdated(@NonNull String region, @Nullable User user, @Nullable String accessToken, @Nullable String refreshToken) {

        // A missing user, a null token or an empty token counts as logged out. logoutLocally runs
        // only when the user was authenticated, so repeated clears do no repeated teardown.
        if (user == null || accessToken == null || !StringExtensions.nonEmpty(accessToken)) {
            if (authenticated) {
                logoutLocally();
            }
            return;
        }

        // In local mode the region is overridden before the region comparison, so "local" is what
        // gets stored and passed on.
        if (isLocal()) {
            region = "local";
        }

        // The region is changed only when it is non-empty and differs from the stored one. An
        // empty region leaves the current region in place.
        if (!TextUtils.isEmpty(region) && !getRegion().equals(region)) {
            setRegion(region);
        }

        BringgLog.info(LogTag.LOGIN, "user login, token=" + Utils.getStringHiddenStringValue(accessToken)
                + ", credentials=" + Utils.getStringHiddenStringValue(refreshToken) + ", region=" + region
                + ", user=" + user);
        // The HTTP executor and realtime connection receive the new credentials before the flag is
        // set, so requests made after authentication carry the new token.
        httpRequestExecutor.onCredentialsUpdated(region, user, accessToken, refreshToken);
        getRealTimeConnection().onCredentialsUpdated(region, user, accessToken, refreshToken);
        unauthorizedByServer = false;
        authenticated = true;
        final long userId = user.getId();
        try {
            final SdkDbStorage sdkDbStorage = getSdkDbStorage();
            String passwordHash = databasePasswordProvider.getPassword(userId);
            // A first login for this user creates the password, initialises the database and runs
            // a disk task with the storage and user. An existing password skips these steps, and
            // the database is expected to be open already.
            if (TextUtils.isEmpty(passwordHash)) {
                passwordHash = databasePasswordProvider.createPassword(userId);
                sdkDbStorage.initDB(this, userId, passwordHash);
                sdkExecutors.disk().execute(new AnimationEndAction(sdkDbStorage, user));
            }
            taskMemoryUpdater.init();
            // Tasks are loaded from memory, and InitOnTasksLoaded receives the password hash when
            // loading finishes. A failure here is logged as non-fatal and login continues.
            taskMemoryUpdater.getTasksLoadedLiveData().observeForever(new InitOnTasksLoaded(this, passwordHash));
        } catch (Throwable e) {
            BringgLog.nonFatal(TAG, "initialization error creating db after login", e);
        }

        // Reads the shift state stored in the updater before any server answer. A running shift,
        // or an end request still waiting, starts network tracking, and only a running shift
        // restarts the local shift logic.
        final boolean isRouteRunning = shiftStatusUpdater.isOnShift();
        final boolean waitingForEndShift = isWaitingForEndShiftResponse();

        BringgLog.info(LogTag.LOGIN, "sdk started, shiftState=" + isRouteRunning +
                ", waitingForEndShift=" + waitingForEndShift);
        if (waitingForEndShift || isRouteRunning) {
            BringgLog.info(LogTag.LOGIN, "sdk started, starting connection monitoring");
            if (isRouteRunning) {
                BringgLog.info(LogTag.LOGIN, "sdk started, starting shift locally");
                shiftStatusUpdater.startShiftStateLogic();
            }
            networkConnectionManager.init();
        }

        BringgLog.info(LogTag.LOGIN, "sdk started, updating config and local shift state from server");
        // A configuration refresh and a server shift check are requested after the local restore,
        // so the server can correct the stored state.
        refreshConfiguration();
        shiftStatusUpdater.getShiftStatusFromRemote(new ShiftStatusCallback(this, null));
        // postValue is used here, unlike the setValue in initDatabaseForUser, so the update is
        // safe from any thread.
        loggedInLiveData.postValue(true);
        shiftActiveLiveData.postValue(isRouteRunning);
        // Pushes the current configuration to the registered consumers, including this client,
        // without waiting for the refresh to finish.
        configurationChangeRegistry.onNewConfigurationSuccess(getConfiguration());
        sdkExecutors.mainThread().execute(new AnimationEndAction(this, user));

        BringgLog.info(LogTag.LOGIN, "sdk login done");
    }

    @NonNull
    public UserStateActionsProvider getUserStateActionsProvider() {
        return getConfiguration().getUserStateActionsProvider();
    }

    @Override
    public long getLastChargerConnectedAt() {
        // Both timestamps read 0 from the key-value storage until a charger event has stored one.
        return keyValueStorage.getLong("started charging at");
    }

    @Override
    public long getLastChargerDisconnectedAt() {
        return keyValueStorage.getLong("stopped charging at");
    }

    public PendingRequestDataProvider getPendingRequestDataProvider() {
        return requestQueueExecutor;
    }

    @NonNull
    public SharedPreferencesWrapper getSharedPreferencesWrapper() {
        return sharedPreferencesWrapper;
    }

    @SuppressWarnings("unused")
    @Nullable
    public EnvironmentConfig getEnvironmentConfig(@NonNull BringgEnvironment environment) {
        return environmentStore.getEnvironmentConfig(environment);
    }

    @Override
    @NonNull
    public String getRegion() {
        return environmentStore.getRegion();
    }

    public void setRegion(@NonNull String region) {
        // The region goes through the environment manager, which the HTTP executor and realtime
        // connection were registered with in the constructor.
        environmentManager.setRegion(region);
    }

    @NonNull
    public EnvironmentConfig getEnvironmentConfig() {
        return endPointConfigProvider.getEnvironmentConfig();
    }

    @NonNull
    public BringgEnvironment getEnvironment() {
        return environmentStore.getEnvironment();
    }

    public void setEnvironment(@NonNull BringgEnvironment bringgEnvironment) {
        // The environment is saved straight to the store without going through the environment
        // manager.
        environmentStore.saveEnvironment(bringgEnvironment);
    }

    @Override
    public boolean isWaitForAcceptReply() {
        return getConfiguration().isWaitForAcceptReply();
    }

    @NonNull
    public PhoneNumberValidator getPhoneNumberValidator() {
        return phoneNumberTool;
    }

    @NonNull
    public CustomerPhoneProvider getCustomerPhoneProvider() {
        return customerPhoneProvider;
    }

    @NonNull
    public LiveData<ConfigUpdate> configurationLiveData() {
        return configurationProvider.configurationUpdateLiveData();
    }

    @NonNull
    public InventoryItemActionsProvider getInventoryItemActionsProvider() {
        return inventoryActionsConfigProvider;
    }

    public static void logoutFromServer(BringgSDKClient client) {
        // Static helper that logs the given client out through its login supervisor and API
        // manager, skipping the on-shift check that logout() does.
        client.loginSupervisor.logout(client.getApi());
    }

    @NonNull
    public ApiManager getApi() {
        return apiManager;
    }

    @NonNull
    public UserAccountActions getUserAccountActions() {
        return userAccount;
    }

    @NonNull
    public FloatingInventoryRemoteEventHandler getFloatingInventoryEventHandler() {
        return floatingInventoryRemoteEventHandler;
    }

    @NonNull
    public AnalyticsController getAnalyticsController() {
        return analyticsController;
    }

    @Override
    public CarHandsFreeConnectionDataProvider getCarHandsFreeConnectionDataProvider() {
        return carBluetoothDetector;
    }

    @Override
    @NonNull
    public ETAHomeSender getEtaHomeSender() {
        return etaHomeSender;
    }

    public HomeBaseGeofenceManager getHomeBaseManager() {
        return homeBaseGeofenceManager;
    }

    @NonNull
    public InventoryMemoryStorage getInventoryMemoryStorage() {
        return sdkInventoryMemoryStorage;
    }

    @Override
    @NonNull
    public LogStorage getLogStorage() {
        return getSdkDbStorage().getLogStorage();
    }

    @NonNull
    public OpenIdConnectDataProvider getOpenIdConnectDataProvider() {
        // Builds a new provider on each call from the context and the endpoint configuration.
        return new OpenIdConnectRemoteDataProvider(context, endPointConfigProvider);
    }

    @NonNull
    public RealTimeClient getRealTimeConnection() {
        return realTimeConnection;
    }

    public ResourceProvider getResourceProvider() {
        return resourcesRepository;
    }

    @NonNull
    public SdkDbStorage getSdkDbStorage() {
        return sdkDbStorage;
    }

    @NonNull
    public AsyncDBAccessor getStorageHandler() {
        return storageHandler;
    }

    @NonNull
    public TrafficDetector getTrafficDetector() {
        return trafficDetector;
    }

    @NonNull
    public DepositsProvider getUserDepositsProvider() {
        return userDepositsProvider;
    }

    public void setLongProcessResponseCallbackForAllRequests(@NonNull LongProcessResponseCallback callback) {
        // This callback is set on the long-process monitor for all requests.
        longProcessRequestMonitor.setLongProcessListenerForAllRequests(callback);
    }

    public void setNotificationsUpdater(@NonNull RemoteTaskEventsCallback callback) {
        // The callback is registered on the task memory updater.
        taskMemoryUpdater.registerTaskEventsCallback(callback);
    }

    public void setRunClosingInteractor(@NonNull RunClosingInteractor interactor) {
        // The run closing interactor is handed to the home base manager.
        homeBaseGeofenceManager.setRunClosingInteractor(interactor);
    }

}
