package evlaria.controllers.task;

import android.text.TextUtils;

import androidx.annotation.NonNull;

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
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * This class will try to generate clustered waypoints areas from the waypoints of eligible tasks based on the cluster
 * configuration.
 *
 * <p>There are two variations for clustering: pickup and drop-off clustering. A waypoint can only be part of a single
 * cluster: a waypoint that has already been clustered cannot be included in another cluster.</p>
 *
 * <p>Waypoints can be kept apart using a list of {@link ClusterSplitRule} implementations. If any of those
 * implementations returns {@code false}, the two waypoints are not clustered together.</p>
 *
 * <p>Otherwise, two clusterable waypoints of tasks with the same run ID are put into a {@link ClusterArea} when they
 * have a matching extended address or their distance is less than {@link Configuration#getClusterModeRadius()}.</p>
 */
public class ClusterFactory implements ClusterCreator {

    /**
     * Rules of which any one, when unsatisfied, keeps two waypoints from being clustered together.
     */
    @NonNull
    public final Collection<ClusterSplitRule> splitRules = new HashSet<>();

    /**
     * A set of waypoint IDs which have been previously clustered.
     */
    @NonNull
    public final Set<Long> clusteredWaypointIds = new HashSet<>();

    /**
     * A collection of tasks that are eligible for clustering.
     */
    @NonNull
    public final Collection<Task> eligibleTasks;

    /**
     * Read again on every generation, so configuration changes apply to the next call.
     */
    @NonNull
    public final ConfigProvider configProvider;

    /**
     * Constructs a cluster factory.
     *
     * @param tasks          a collection of tasks.
     * @param configProvider the {@link ConfigProvider}.
     */
    public ClusterFactory(@NonNull final Collection<Task> tasks, @NonNull final ConfigProvider configProvider) {
        final var eligibleTasks = new ArrayList<Task>(tasks.size());
        for (final Task task : tasks) {
            // Null, unaccepted, free, unavailable, empty or finished tasks, and tasks already in a
            // cluster area, can neither start nor join a cluster.
            if (task == null || !task.isAccepted() || task.getClusterArea() != null || task.isFree() || !task.isAvailable() || task.size() <= 0 || task.areAllWayPointsDone()) {
                continue;
            }

            var taskTypeId = task.getTaskTypeId();
            // The null check guards the unboxing in the comparison. Tasks with no type ID stay
            // eligible.
            if (taskTypeId != null && taskTypeId == 3) {
                continue;
            }

            eligibleTasks.add(task);
        }

        // Insertion order is kept, so clusters start in input order, and a task passed twice is
        // visited once.
        this.eligibleTasks = new LinkedHashSet<>(eligibleTasks);
        this.configProvider = configProvider;
    }

    /**
     * Builds one pass of clusters, either pickup or drop-off. Each clusterable waypoint that is
     * not yet clustered starts a search over all waypoints of tasks with the same run ID. The
     * waypoints of each area built go into clusteredWaypointIds, which is never cleared, so they
     * cannot join a later cluster in this pass, in a later pass or in a later call on this instance.
     */
    @NonNull
    public final List<ClusterArea> createClusterAreas(final int clusterType, final boolean isPickup, final int radius, final long maximumInterval) {
        final var clusterAreas = new ArrayList<ClusterArea>();

        for (final var task : eligibleTasks) {
            final var runId = task.getRunId();
            for (final var sourceWayPoint : task.getWayPoints()) {
                if (sourceWayPoint.isDone() || !isClusterable(clusterType, isPickup, sourceWayPoint)) {
                    continue;
                }

                // collect all tasks and corresponding waypoint IDs whose locations are within the clustering radius.
                final var cluster = new LinkedHashMap<Task, Long>();
                // The map is keyed by task, so a later matching waypoint of the same task replaces
                // the earlier ID. A source that an earlier cluster already took leaves the map
                // empty, so no area is built for it.
                if (!clusteredWaypointIds.contains(sourceWayPoint.getId())) {
                    for (final var clusterTask : eligibleTasks) {
                        // Waypoints of other runs are never compared. The source task is visited
                        // too, and its own source waypoint matches at distance zero when it passes
                        // the checks below.
                        if (runId != clusterTask.getRunId()) {
                            continue;
                        }

                        for (final var clusterWp : clusterTask.getWayPoints()) {
                            // The source stands for its own task, so its task's other waypoints
                            // can't replace it in the area.
                            if (clusterWp == null || (clusterTask == task && clusterWp != sourceWayPoint)) {
                                continue;
                            }

                            if (clusteredWaypointIds.contains(clusterWp.getId())) {
                                continue;
                            }

                            if (clusterWp.isDone()) {
                                continue;
                            }

                            // Candidates need a non-empty extended address and valid coordinates,
                            // so the candidate's address is non-empty in the comparison below.
                            final var hasValidAddress = !TextUtils.isEmpty(clusterWp.getExtendedAddress())
                                    && LocationUtil.isValidCoordinate(clusterWp.getLat())
                                    && LocationUtil.isValidCoordinate(clusterWp.getLng());

                            if (!hasValidAddress) {
                                continue;
                            }

                            var canBeClustered = true;

                            /*
                             * For pickup inventory clusters of waypoints whose tasks have no run ID, both scheduled
                             * times have to be within the time threshold.
                             */
                            if (clusterType == TaskClusterer.CLUSTER_TYPE_PICKUP_INVENTORY && runId == 0 && clusterTask.getRunId() == 0 && sourceWayPoint.hasScheduledAt() && clusterWp.hasScheduledAt()) {
                                // Only this case has a time limit. Other pairs are judged by
                                // address and distance alone.
                                canBeClustered = TimeUtil.areWithinTimeThreshold(sourceWayPoint.getScheduledAt(), clusterWp.getScheduledAt(), maximumInterval);
                            }

                            if (!canBeClustered) {
                                continue;
                            }

                            // Any single rule returning false vetoes the pair. HashSet gives the
                            // rules no fixed order.
                            for (final var splitRule : splitRules) {
                                canBeClustered = splitRule.isValidForClustering(task, sourceWayPoint, clusterTask, clusterWp);
                                if (!canBeClustered) {
                                    break;
                                }
                            }

                            if (canBeClustered) {
                                // A matching non-empty extended address clusters the pair at any
                                // distance. Otherwise the distance must be strictly less than the
                                // radius, so a pair exactly at the radius stays apart.
                                canBeClustered = (!TextUtils.isEmpty(sourceWayPoint.getExtendedAddress())
                                        && sourceWayPoint.getExtendedAddress().equals(clusterWp.getExtendedAddress()))
                                        || LocationUtil.distanceBetween(sourceWayPoint.getLat(), sourceWayPoint.getLng(), clusterWp.getLat(), clusterWp.getLng()) < radius;
                            }

                            if (canBeClustered) {
                                if (isClusterable(clusterType, isPickup, clusterWp)) {
                                    cluster.put(clusterTask, clusterWp.getId());
                                }
                            }
                        }
                    }
                }

                final var clusteredTasks = cluster.keySet();
                // The minimum counts distinct tasks: 2 by default, 1 when single-task clustering
                // is enabled. Matches that only come from the source's own task form one task, so
                // they need the flag.
                final var canBeClustered = clusteredTasks.size() >= (configProvider.getConfiguration().getFeatureFlags().shouldClusterSingleTasks() ? 1 : 2);

                if (canBeClustered) {
                    // Waypoints are marked as clustered, and given the cluster type, only once their
                    // group forms an area, so the waypoints of a rejected group stay free.
                    clusteredWaypointIds.add(sourceWayPoint.getId());
                    clusteredWaypointIds.addAll(cluster.values());
                    cluster.forEach((clusterTask, id) -> clusterTask.getWayPointById(id).setClusterType(clusterType));
                    clusterAreas.add(new ClusterArea(cluster, isPickup));
                }
            }
        }

        return clusterAreas;
    }

    @Override
    public void addSplitRule(@NonNull final ClusterSplitRule rule) {
        splitRules.add(rule);
    }

    /**
     * Checks whether the waypoint is eligible to be clustered for the given cluster type, either as part of a pickup
     * cluster or of a drop-off cluster, taking its pickup drop-off option and inventories into account.
     * Done or already clustered waypoints are never clusterable.
     *
     * @param clusterType the cluster mode type.
     * @param isPickup    whether pickup clusters are being built.
     * @param waypoint    the target waypoint.
     * @return {@code true} if the waypoint is clusterable, {@code false} otherwise.
     */
    public final boolean isClusterable(final int clusterType, final boolean isPickup, @NonNull final Waypoint waypoint) {
        // Here the pickup drop-off option is checked before inventories. Option 0 or 2 under type
        // 1 returns true at once, and option 1 always returns false. Anything else falls through
        // to the inventory check for types 2 and 4.
        if (isPickup) { // meaning the pickup clusters are to be rendered.
            // An already clustered or done waypoint cannot be placed in another cluster.
            if (clusteredWaypointIds.contains(waypoint.getId()) || waypoint.isDone()) {
                return false;
            }

            // No pickup cluster for the drop-off only cluster type.
            if (clusterType == TaskClusterer.CLUSTER_TYPE_DROPOFF_INVENTORY) {
                return false;
            }

            // Get the pickup drop-off option so that we can decide if this pickup can make up the cluster.
            var pickupDropOffOption = waypoint.getPickupDropOffOption();
            if (pickupDropOffOption != null) {
                // Pickup can make up the cluster as a no inventory type
                if (clusterType == TaskClusterer.CLUSTER_TYPE_PICKUP_NO_INVENTORY && (pickupDropOffOption == 0 || 2 == pickupDropOffOption)) {
                    return true;
                } else if (1 == pickupDropOffOption) {
                    return false;
                }
            }

            if (clusterType == TaskClusterer.CLUSTER_TYPE_PICKUP_INVENTORY || clusterType == 4) {
                return waypoint.containsPickupInventory();
            }

            return true;
        }

        // An already clustered or done waypoint cannot be placed in another cluster.
        if (clusteredWaypointIds.contains(waypoint.getId()) || clusterType == TaskClusterer.CLUSTER_TYPE_PICKUP_INVENTORY || waypoint.isDone()) {
            return false;
        }

        // Get the pickup drop-off option so that we can decide if this drop-off can make up the cluster.
        var pickupDropOffOption = waypoint.getPickupDropOffOption();

        // Worked case with type 4 and option 2: a pickup waypoint falls through to the pickup
        // inventory check, while a drop-off waypoint is accepted without any inventory check.
        if (pickupDropOffOption != null) {
            if (clusterType == TaskClusterer.CLUSTER_TYPE_PICKUP_NO_INVENTORY && (1 == pickupDropOffOption || 2 == pickupDropOffOption)) {
                return true;
            } else if ((clusterType == 4 || clusterType == TaskClusterer.CLUSTER_TYPE_DROPOFF_INVENTORY)
                    && (1 == pickupDropOffOption || 2 == pickupDropOffOption)) {
                return true;
            } else if (0 == pickupDropOffOption) {
                return false;
            }
        }

        if (clusterType == TaskClusterer.CLUSTER_TYPE_DROPOFF_INVENTORY || clusterType == 4) {
            return waypoint.containsDropoffInventory();
        }

        return true;
    }

    @NonNull
    @Override
    public ClusterResult generateClusters() {
        final var config = configProvider.getConfiguration();
        if (!config.isClusterMode()) {
            return new ClusterResult(0);
        }

        // Grab these values which do not change in the loading loop.
        final var radius = config.getClusterModeRadius();
        final var maximumInterval = config.getClusterTimeThreshold();

        List<ClusterArea> pickupClusters = new ArrayList<>();
        var modeType = config.getClusterModeType();
        boolean hasPickupClusters = false;

        // Modes 1, 2 and 4 build pickup clusters. Any other mode leaves the list empty.
        if (modeType != TaskClusterer.CLUSTER_TYPE_PICKUP_INVENTORY && modeType != TaskClusterer.CLUSTER_TYPE_PICKUP_NO_INVENTORY && modeType != 4) {
            pickupClusters = new ArrayList<>();
        } else {
            pickupClusters = createClusterAreas(modeType, true, radius, maximumInterval);
            hasPickupClusters = !pickupClusters.isEmpty();
        }

        List<ClusterArea> deliveryClusters = new ArrayList<>();
        var hasDeliveryClusters = false;
        // This runs after the pickup pass. With mode 4, waypoints already taken by pickup clusters
        // are in clusteredWaypointIds and cannot join a drop-off cluster.
        if (modeType == TaskClusterer.CLUSTER_TYPE_DROPOFF_INVENTORY || modeType == 4) {
            deliveryClusters = createClusterAreas(modeType, false, radius, maximumInterval);
            hasDeliveryClusters = !deliveryClusters.isEmpty();
        }

        // Bit 0 marks pickup clusters and bit 4 marks drop-off clusters. With both present the
        // result is 1 | 16 = 17.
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
