/*
 * Each flag is read again from the wrapped object on every call, not stored in a field. A null
 * object is swapped for an empty one, so every flag is then off, and breakClustersByCustomer gives
 * NONE.
 */
package evlaria.models.configuration

import org.json.JSONObject

/**
 * Switches of the configuration's "feature_flags" object. A missing flag is off.
 */
class FeatureFlags(json: JSONObject?) {

    private val flags: JSONObject = json ?: JSONObject()

    fun shouldClusterSingleTasks(): Boolean = flags.optBoolean("cluster_single_tasks", false)

    val isClusterPickupOnCollectionEnabled: Boolean
        get() = flags.optBoolean("cluster_pickup_on_collection", false)

    val useNewTaskClusterer: Boolean
        get() = flags.optBoolean("use_new_task_clusterer", false)

    /**
     * A missing key defaults to NONE's id, and ClusterRuleType.getById also maps unknown ids to
     * NONE: 1 gives SAME_CUSTOMER, while 0 or 5 give NONE.
     */
    fun breakClustersByCustomer(): ClusterRuleType =
        ClusterRuleType.getById(flags.optInt("break_clusters_by_customer", ClusterRuleType.NONE.id))

    fun enableRoamingDebugLogs(): Boolean = flags.optBoolean("enable_roaming_debug_logs", false)

    val isUseLeanTaskUpdatesEnabled: Boolean
        get() = flags.optBoolean("use_lean_task_updates", false)
}
