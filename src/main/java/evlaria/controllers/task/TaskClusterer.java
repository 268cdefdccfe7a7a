package evlaria.controllers.task;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import evlaria.controllers.cluster.rules.ClusterSplitRule;
import evlaria.models.configuration.Configuration;
import evlaria.models.tasks.ClusterArea;
import evlaria.models.tasks.Task;
import evlaria.models.tasks.Waypoint;
import evlaria.providers.ConfigProvider;
import evlaria.util.LocationUtil;
import evlaria.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * This class will try to generate clusters of tasks based on the cluster configuration.
 * There are two clustering types: pickup and drop-off inventory clustering. Each task is represented by its first
 * waypoint for pickup clustering and by its last waypoint for drop-off inventory clustering.
 * A task can only be part of one cluster.
 * Tasks can also be kept apart if any of the registered {@link ClusterSplitRule} returns {@code false}.
 */
public class TaskClusterer implements ClusterCreator {

    /**
     * A constant signifying a cluster type where tasks are only about pickup without inventory.
     */
    public static final int CLUSTER_TYPE_PICKUP_NO_INVENTORY = 1;

    /**
     * A constant signifying a cluster type where tasks are only about pickup with inventory.
     */
    public static final int CLUSTER_TYPE_PICKUP_INVENTORY = 2;

    /**
     * A constant signifying a cluster type where tasks are only about deliveries.
     */
    public static final int CLUSTER_TYPE_DROPOFF_INVENTORY = 3;

    /**
     * Rules of which any one, when unsatisfied, keeps two tasks from being clustered together.
     */
    @NonNull
    public final Collection<ClusterSplitRule> splitRules = new HashSet<>();

    /**
     * A collection of tasks to be clustered.
     */
    @NonNull
    public final Collection<Task> tasks;

    /**
     * Read again on each call, so cluster mode, radius, threshold and feature flags take effect on
     * the next generation.
     */
    @NonNull
    public final ConfigProvider configProvider;

    /**
     * A set of tasks that has already been clustered or skipped so far.
     */
    @NonNull
    public final Set<Task> clusteredTasks;

    /**
     * Constructs a clusterer.
     *
     * @param tasks          a collection of tasks.
     * @param configProvider the {@link ConfigProvider}.
     */
    public TaskClusterer(@NonNull final Collection<Task> tasks, @NonNull final ConfigProvider configProvider) {
        // Keeps input order, so clusters start in that order, and drops duplicate tasks.
        this.tasks = new LinkedHashSet<>(tasks);
        this.configProvider = configProvider;
        this.clusteredTasks = new HashSet<>();
    }

    /**
     * Groups the tasks of the same run whose reference waypoints share an extended address or lie within the radius
     * of each other. The reference waypoint is the last one for drop-off clusters and the first one otherwise.
     * Please refer to {@link TaskClusterer#isEligibleForCluster(Task, Waypoint, int)} for identifying a clusterable waypoint.
     * Note that a task can be at most placed into a single cluster.
     * Optionally, split rules can be registered as an additional check for clusterable tasks and waypoints.
     *
     * @param radius       the maximum distance between two waypoints to be considered part of a cluster.
     * @param clusterType  the cluster type.
     * @param timeInterval for the {@link Configuration#getClusterTimeThreshold()}.
     * @return all clusters established, each as a list of tasks.
     */
    @NonNull
    public List<List<Task>> buildTaskClusters(final int radius, final int clusterType, final long timeInterval) {
        final var clusters = new ArrayList<List<Task>>();
        // Cleared on each call, so every pass starts with no task excluded.
        clusteredTasks.clear();
        for (final var task : tasks) {
            // Skip missing, already clustered and free tasks.
            if (task == null || clusteredTasks.contains(task) || task.isFree()) {
                continue;
            }

            var cluster = new ArrayList<Task>();
            // Empty, unavailable or already clustered tasks are marked as handled, so they neither
            // start a cluster nor join one.
            if (task.size() == 0 || !task.isAvailable() || task.isCluster()) {
                clusteredTasks.add(task);
            } else {
                // The last waypoint represents the task for drop-off clusters, the first one otherwise.
                var sourceWayPoint = clusterType == CLUSTER_TYPE_DROPOFF_INVENTORY ? task.getLastWayPoint() : task.getFirstWayPoint();
                if (sourceWayPoint == null || !isEligibleForCluster(task, sourceWayPoint, clusterType)) {
                    // Ensure further checking is omitted since no valid waypoint deciding the approximate location of the task.
                    clusteredTasks.add(task);
                    continue;
                }

                // collect all unclustered tasks of the same run whose waypoint is close enough to the source waypoint.
                for (final var clusterTask : tasks) {
                    // Unlike the source, candidates must also be accepted. The source task is
                    // itself a candidate, so it joins its own cluster only when it passes these
                    // checks. A missing or free task is skipped here as it is as a source.
                    if (clusterTask == null || clusterTask.isFree()
                            || task.getRunId() != clusterTask.getRunId()
                            || clusterTask.isCluster()
                            || !clusterTask.isAccepted()
                            || clusterTask.size() <= 0
                            || clusteredTasks.contains(clusterTask)) {
                        continue;
                    }

                    var clusterWp = clusterType == CLUSTER_TYPE_DROPOFF_INVENTORY ? clusterTask.getLastWayPoint() : clusterTask.getFirstWayPoint();
                    if (clusterWp == null) {
                        continue;
                    }

                    if (!isEligibleForCluster(clusterTask, clusterWp, clusterType)) {
                        continue;
                    }

                    // For pickup inventory clusters of tasks without a run ID, both scheduled times have to be
                    // within the time threshold.
                    if (clusterType == CLUSTER_TYPE_PICKUP_INVENTORY
                            && task.getRunId() == 0
                            && clusterTask.getRunId() == 0
                            && sourceWayPoint.hasScheduledAt()
                            && clusterWp.hasScheduledAt()
                            && !TimeUtil.areWithinTimeThreshold(sourceWayPoint.getScheduledAt(), clusterWp.getScheduledAt(), timeInterval)) {
                        continue;
                    }

                    // Filter tasks and waypoints to ensure that each one of them are very much clusterable.
                    var clusterable = true;
                    // Any rule returning false vetoes the pair. HashSet gives the rules no fixed
                    // order.
                    for (final ClusterSplitRule splitter : splitRules) {
                        clusterable = splitter.isValidForClustering(task, sourceWayPoint, clusterTask, clusterWp);
                        if (!clusterable) {
                            break;
                        }
                    }
                    if (clusterable) {
                        // A matching non-empty extended address clusters the pair at any distance.
                        // Otherwise the distance must be strictly less than the radius.
                        clusterable = (!TextUtils.isEmpty(sourceWayPoint.getExtendedAddress()) && sourceWayPoint.getExtendedAddress().equals(clusterWp.getExtendedAddress()))
                                || LocationUtil.distanceBetween(sourceWayPoint.getLat(), sourceWayPoint.getLng(), clusterWp.getLat(), clusterWp.getLng()) < radius;
                    }

                    if (!clusterable) {
                        continue;
                    }

                    cluster.add(clusterTask);
                }

                // A cluster needs at least two tasks unless single task clusters are enabled.
                var clusterSingleTasks = configProvider.getConfiguration().getFeatureFlags().shouldClusterSingleTasks();
                // The minimum is counted in tasks: 2 by default, or 1 with single-task clustering,
                // in which case a lone source task forms its own cluster.
                var minClusterSize = clusterSingleTasks ? 1 : 2;
                if (cluster.size() >= minClusterSize) {
                    clusteredTasks.addAll(cluster);
                    for (final var clustered : cluster) {
                        (clusterType == CLUSTER_TYPE_DROPOFF_INVENTORY ? clustered.getLastWayPoint() : clustered.getFirstWayPoint()).setClusterType(clusterType);
                    }
                } else {
                    // Groups that are too small are not marked as clustered, so their tasks can
                    // still start or join a later cluster in this pass.
                    cluster = null;
                }
            }

            if (cluster != null && !cluster.isEmpty()) {
                clusters.add(cluster);
            }
        }
        return clusters;
    }

    @Override
    public void addSplitRule(@NonNull final ClusterSplitRule rule) {
        this.splitRules.add(rule);
    }

    /**
     * Checks whether the waypoint is eligible to be a part of a cluster of the given type.
     * The waypoint needs a valid extended address and coordinates, and either:
     *
     * <ol>
     *     <li>{@code clusterType} is of pickup type, the waypoint contains a pickup inventory if required by the type,
     *     no waypoint of the task is done and the task type allows pickup clustering</li>
     *     <li>{@code clusterType} is of dropoff type, the waypoint has inventories and all waypoints of the task
     *     except the last one are done</li>
     * </ol>
     *
     * @param task        the target task.
     * @param waypoint    the target waypoint.
     * @param clusterType the cluster type.
     * @return {@code true} if the waypoint is clusterable, {@code false} otherwise.
     */
    @VisibleForTesting
    public boolean isEligibleForCluster(@NonNull final Task task, @NonNull Waypoint waypoint, final int clusterType) {
        // Checked first so neither branch below sees a waypoint without an extended address or
        // valid coordinates.
        final var hasValidLocation = !TextUtils.isEmpty(waypoint.getExtendedAddress()) && LocationUtil.isValidCoordinate(waypoint.getLat()) && LocationUtil.isValidCoordinate(waypoint.getLng());
        if (!hasValidLocation) {
            return false;
        }

        // Because && binds tighter than ||, only type 2 requires a pickup inventory and type 1
        // needs none. Both types also need every waypoint undone, plus either the collection
        // feature flag or a task type ID other than 2. A null type ID counts as other.
        final var isPickupEligible = (clusterType == CLUSTER_TYPE_PICKUP_NO_INVENTORY || clusterType == CLUSTER_TYPE_PICKUP_INVENTORY && waypoint.containsPickupInventory())
                && task.areAllWayPointsNotDone()
                && ((configProvider.getConfiguration().getFeatureFlags().isClusterPickupOnCollectionEnabled() || !(task.getTaskTypeId() != null && task.getTaskTypeId() == 2)));

        // Drop-off eligibility applies only to type 3 and reads the inventories of the given
        // waypoint, which is the last one for this type.
        final var isDeliveryEligible = clusterType == CLUSTER_TYPE_DROPOFF_INVENTORY && waypoint.hasInventories() && task.areAllWayPointsExceptTheLastDone();
        return isPickupEligible || isDeliveryEligible;
    }

    @NonNull
    @Override
    public ClusterResult generateClusters() {
        final var config = configProvider.getConfiguration();
        if (!config.isClusterMode()) {
            return new ClusterResult(0);
        }

        var pickupClusters = new ArrayList<ClusterArea>();
        final var modeType = config.getClusterModeType();
        boolean hasPickupClusters = false;

        if (modeType == CLUSTER_TYPE_PICKUP_INVENTORY
                || modeType == CLUSTER_TYPE_PICKUP_NO_INVENTORY
                || modeType == 4) {
            // Mode 4 runs its pickup pass as type 2, so its pickup clusters require a pickup
            // inventory. Mode 1 keeps type 1.
            final var pickupType = modeType == CLUSTER_TYPE_PICKUP_NO_INVENTORY
                    ? CLUSTER_TYPE_PICKUP_NO_INVENTORY
                    : CLUSTER_TYPE_PICKUP_INVENTORY;
            final var clusters = buildTaskClusters(config.getClusterModeRadius(), pickupType, config.getClusterTimeThreshold());

            pickupClusters = new ArrayList<>(clusters.size());
            for (final var cluster : clusters) {
                pickupClusters.add(new ClusterArea(cluster, true));
            }

            hasPickupClusters = !pickupClusters.isEmpty();
        }

        var deliveryClusters = new ArrayList<ClusterArea>();
        boolean hasDeliveryClusters = false;
        // Worked case for mode 4: two passes run, type 2 and then type 3. Since each call clears
        // clusteredTasks, the same task can appear in both a pickup and a drop-off cluster.
        if (modeType == CLUSTER_TYPE_DROPOFF_INVENTORY || modeType == 4) {
            final var clusters = buildTaskClusters(config.getClusterModeRadius(), CLUSTER_TYPE_DROPOFF_INVENTORY, config.getClusterTimeThreshold());

            deliveryClusters = new ArrayList<>(clusters.size());
            for (final var cluster : clusters) {
                deliveryClusters.add(new ClusterArea(cluster, false));
            }

            hasDeliveryClusters = !deliveryClusters.isEmpty();
        }

        // Same bit layout as the other creator: pickup clusters give 1, drop-off clusters give 16,
        // and both give 17.
        var flags = 0;
        if (hasPickupClusters) {
            flags |= 1;
        }

        if (hasDeliveryClusters) {
            flags |= 1 << 4;
        }

        return new ClusterResult(flags, pickupClusters, deliveryClusters);
    }

    @Override
    public void removeSplitRule(@NonNull final ClusterSplitRule rule) {
        splitRules.remove(rule);
    }
}
