package evlaria.models.configuration

import evlaria.account.LoginMerchant
import evlaria.actions.UserStateActionsProvider
import evlaria.gson.util.GsonUtil
import evlaria.models.Home
import evlaria.models.configuration.interfaces.ParkingDetectorConfiguration
import evlaria.models.tasks.Task
import evlaria.util.ext.toJSONObjectList
import org.json.JSONObject

/**
 * The merchant configuration the server sends at login and on refresh.
 */
class Configuration(json: JSONObject) : ParkingDetectorConfiguration {

    val featureFlags = FeatureFlags(json.optJSONObject("feature_flags"))

    val isClusterMode = json.optBoolean("cluster_mode", false)

    /** Meters. */
    val clusterModeRadius = json.optInt("cluster_mode_radius", 0)

    /** Milliseconds; the server gives minutes. */
    val clusterTimeThreshold = json.optLong("cluster_time_threshold", 0) * 60_000L

    /** 1 pickup, 2 pickup with inventory, 3 drop-off, 4 pickup with inventory and drop-off. */
    val clusterModeType = json.optInt("cluster_mode_type", 0)

    private val maskPhoneNumbers = json.optBoolean("mask_phone_numbers", false)

    fun maskPhoneNumbers(): Boolean = maskPhoneNumbers

    val customerPhoneNumberTemplate: String? =
        if (json.isNull("customer_phone_number_template")) null else json.optString("customer_phone_number_template")

    /** The number the driver calls to reach the office. */
    val officePhoneNumber: String? =
        if (json.isNull("office_phone_number")) null else json.optString("office_phone_number")

    val isAutoDeletePhotosFromDevice = json.optBoolean("auto_delete_photos_from_device", false)

    val userStateActionsProvider = UserStateActionsProvider(json.optJSONArray("driver_actions"))

    val isRouteMode = json.optBoolean("route_mode", false)

    private val favorAddressOnNavigation = json.optBoolean("favor_address_on_navigation", false)

    /** Navigation is started with the stop's address rather than its coordinates. */
    fun favorAddressOnNavigation() = favorAddressOnNavigation

    private val showFreeTasks = json.optBoolean("show_free_tasks", false)

    /** A task offered to any driver (free) is kept only when the merchant shows free tasks. */
    fun isAllowed(task: Task): Boolean = !task.isFree || showFreeTasks

    private val allowScanAny = json.optBoolean("allow_scan_any", false)

    /** Any item of a waypoint may be scanned, in any order. */
    fun allowScanAny(): Boolean = allowScanAny

    /** The task list shows the pickup queue's counts (PendingTasksReceiver). */
    val isAllowGettingPendingTasksEnabled = json.optBoolean("allow_getting_pending_tasks", false)

    private val autoCheckout = json.optBoolean("auto_checkout", false)

    /** A checked-in waypoint is checked out by itself when the driver has left it. */
    fun shouldAutoCheckout(): Boolean = autoCheckout

    /** Milliseconds before a task would be late that the driver is reminded to start it; the server gives minutes, 0 none. */
    val timeToRemindBeforeTaskStart = json.optLong("time_to_remind_before_task_start", 0) * 60_000L

    val isWaitForAcceptReply = json.optBoolean("wait_for_accept_reply", false)

    /** The driver may reject an offered task, or answer "not now" to it. */
    val allowReject = json.optBoolean("allow_reject", false)
    val allowActionNotNow = json.optBoolean("allow_action_not_now", false)

    val merchant = json.optJSONObject("merchant")?.let { LoginMerchant(it.optLong("id"), it.optString("name")) }

    /** The driver's teams. */
    val teamIds: List<Long> = json.optJSONArray("team_ids")?.let { ids -> List(ids.length()) { ids.getLong(it) } }.orEmpty()

    /** What the driver chooses (vehicle, role) before a shift starts. */
    val preShiftAssignmentsConfig: PreShiftAssignmentsConfig = json.optJSONObject("pre_shift_assignments")
        ?.let { GsonUtil.getGson().fromJson(it.toString(), PreShiftAssignmentsConfig::class.java) } ?: PreShiftAssignmentsConfig()

    /** How many minutes before its scheduled time a task may be started; 0 when any time. */
    val minutesBeforeDriverCanStartTask = json.optInt("minutes_before_driver_can_start_task", 0)

    private val suggestStart = json.optBoolean("suggest_start_next_task", false)

    /** After the last waypoint of a task, the driver is offered to start the next one. */
    fun shouldSuggestStart(): Boolean = suggestStart

    private val lockScreenWhileDriving = json.optBoolean("lock_screen_while_driving", false)

    /** The app is locked while the driver drives. */
    fun shouldLockScreenDisplayedWhileDriving(): Boolean = lockScreenWhileDriving

    val isEnableLongProcessRequest = json.optBoolean("enable_long_process_request", false)

    private val taskConfigurations: Map<Long, TaskConfiguration> = json.optJSONArray("task_configurations")
        ?.toJSONObjectList()?.map { TaskConfiguration(it) }?.associateBy { it.id }.orEmpty()

    /** The waypoint actions of the task configuration the task names; none when the merchant has no such one. */
    fun getTaskActions(task: Task): Collection<TaskActionItem> =
        taskConfigurations[task.taskConfigurationId]?.taskActionsList.orEmpty()

    val homeList: List<Home> = json.optJSONArray("homes")?.toJSONObjectList()?.map { Home(it) }.orEmpty()

    val rapidSosConfig = RapidSosConfig(json.optJSONObject("rapid_sos"))

    /** The version of the merchant's texts; another version is fetched again. */
    val resourcesVersion = json.optLong("resources_version", 0)

    val activityDetectionConfig = ActivityDetectionConfig(json.optJSONObject("activity_detection"))

    val apiKeyConfig = ApiKeyConfig(json.optJSONObject("api_keys"))

    val trafficDetectionConfig = TrafficDetectionConfig(json.optJSONObject("traffic_detection"))

    val inventoryFieldConfig = InventoryFieldConfig(json.optJSONObject("inventory_field_config"))

    private val useBluetoothStateMonitoring = json.optBoolean("use_bluetooth_state_monitoring", false)

    fun useBluetoothStateMonitoring(): Boolean = useBluetoothStateMonitoring

    val isUpdatingActivityRecognitionIntervalToMinWhileChargingEnabled: Boolean
        get() = activityDetectionConfig.updateToMinWhileCharging

    fun updateActivityDetectionIntervalToMin() = activityDetectionConfig.useMinInterval()

    fun updateActivityDetectionIntervalToInitialValue() = activityDetectionConfig.useInitialInterval()

    private val parkingDetection: JSONObject = json.optJSONObject("parking_detection") ?: JSONObject()

    override fun isParkingDetectionEnabled(): Boolean = parkingDetection.optBoolean("enabled", false)

    override fun getParkingDrivingSpeedThreshold(): Float =
        parkingDetection.optDouble("driving_speed_threshold", 5.5).toFloat()

    override fun getParkingActivityMinConfidence(): Int = parkingDetection.optInt("activity_min_confidence", 70)

    val isAppRatingDisable = json.optBoolean("app_rating_disable", false)

    val feedbackEmail: String? = json.optString("feedback_email", "").ifEmpty { null }

    /** Days after the first app start before the driver is asked to rate the app; 0 never asks. */
    val daysToReviewDriverApp = json.optInt("days_to_review_driver_app", 0)

    val isBatchAcceptNotifications = json.optBoolean("batch_accept_notifications", false)

    val isAutoDispatch = json.optBoolean("auto_dispatch", false)

    val isForbidMessagingWhileDriving = json.optBoolean("forbid_messaging_while_driving", false)
}
