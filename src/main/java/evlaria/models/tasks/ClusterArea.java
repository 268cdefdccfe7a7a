/*
 * Groups several tasks into one stop, pairing each task with one waypoint: the first for pickups,
 * the last for drop-offs. The constructor walks the task-to-waypoint map once. It records ids,
 * merges shared attributes (kept when every task agrees, otherwise reset to 0, null or UNKNOWN),
 * sums prices and picks the waypoint of the task with the smallest priority as the anchor for
 * coordinates. Most queries re-walk the live map, while ids, merged attributes and coordinates
 * stay as they were at construction. onTasksRemoved and onTasksUpdated prune that map, setNewPrice
 * overwrites the sums, and toTask wraps the cluster in a Task with a negative id.
 */
package evlaria.models.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.models.Cluster;
import evlaria.models.Customer;
import evlaria.models.InventoryItem;
import evlaria.models.NoteData;
import evlaria.models.Scan;
import evlaria.models.SharedLocation;
import evlaria.models.enums.PaymentMethod;
import evlaria.util.ext.StringExtensions;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

public class ClusterArea implements Cluster {
    private static final long CLUSTER_TASK_START_INDEX = -11_000;
    private static final long CLUSTER_WAYPOINT_START_INDEX = -22_000;
    /**
     * Shared by all instances; toTask post-decrements it, so successive clusters get -11000,
     * -11001 and so on.
     */
    public static long CLUSTER_TASK_CURRENT_INDEX = CLUSTER_TASK_START_INDEX;
    public static long CLUSTER_WAYPOINT_CURRENT_INDEX = CLUSTER_WAYPOINT_START_INDEX;

    private final boolean isPickup;
    @NonNull
    private final double[] coordinates;
    /**
     * Parallel to waypointIds and filled in map iteration order at construction. An entry whose
     * waypoint cannot be resolved leaves its slot at 0 at the end of the array, and later pruning
     * does not update these arrays.
     */
    private final long[] taskIds;
    private final long[] waypointIds;
    /**
     * Backs containsTask; filled once at construction, so removed tasks still count as members.
     */
    private final Set<Long> clusteredTaskIds;
    private final boolean isTipEnabled;
    private final boolean isAsap;
    private final long userId;
    private final long runId;
    /**
     * Merged across tasks: the shared value when all agree, 0 once any two differ, and
     * Long.MIN_VALUE if no task was processed.
     */
    private final long taskConfigurationId;
    private final long tagId;
    private final long servicePlanId;
    /**
     * Integer.MIN_VALUE when no task was processed, null once tasks disagree, otherwise the value
     * they share.
     */
    @Nullable
    private final Integer pickupDropOffOption;
    @Nullable
    private final Integer taskTypeId;
    /**
     * A ConcurrentHashMap, so iteration follows hash order rather than the order of the source
     * map. That order drives the array layout, the fallback anchor and every query that returns
     * the first match.
     */
    @NonNull
    private final Map<Task, Long> clusteredTaskWaypointId;
    @NonNull
    private final Waypoint firstWaypoint;
    @Nullable
    private final Customer customer;
    @NonNull
    private final PaymentMethod paymentMethod;
    /**
     * Sums computed at construction; setNewPrice may replace them later.
     */
    @Nullable
    private BigDecimal totalPrice;
    @Nullable
    private BigDecimal leftToBePaid;
    @Nullable
    private BigDecimal deliveryPrice;

    /**
     * Delegates to the map constructor after pairing each task with its pickup or drop-off
     * waypoint.
     */
    public ClusterArea(@Nullable List<Task> taskList, final boolean isPickup) {
        this(toWaypointMap(taskList, isPickup), isPickup);
    }

    /**
     * A null list is treated as empty, and tasks lacking the chosen waypoint are dropped. The
     * LinkedHashMap keeps list order; a task that is equal to an earlier one keeps its first
     * position but takes the later waypoint id.
     */
    private static Map<Task, Long> toWaypointMap(@Nullable List<Task> taskList, final boolean isPickup) {
        taskList = taskList != null ? taskList : new ArrayList<>();
        final Map<Task, Long> map = new LinkedHashMap<>();
        for (final Task task : taskList) {
            final Waypoint waypoint = isPickup ? task.getFirstWayPoint() : task.getLastWayPoint();
            if (waypoint != null) {
                map.put(task, waypoint.getId());
            }
        }
        return map;
    }

    /**
     * Null means "no price", not zero: (null, 5) gives 5, (2, 5) gives 7, and two nulls stay null.
     */
    @Nullable
    public final BigDecimal sumPrices(@Nullable final BigDecimal first, @Nullable final BigDecimal second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        return second.add(first);
    }

    public ClusterArea(@NonNull Map<Task, Long> taskWaypointMap, final boolean isPickup) {
        this.isPickup = isPickup;
        // Copying keeps later pruning away from the caller's map; a ConcurrentHashMap throws
        // NullPointerException if any key or value is null.
        clusteredTaskWaypointId = new ConcurrentHashMap<>(taskWaypointMap);
        taskIds = new long[taskWaypointMap.size()];
        waypointIds = new long[taskWaypointMap.size()];
        clusteredTaskIds = new HashSet<>(taskWaypointMap.size());
        boolean tipEnabled = false;
        boolean asap = false;
        BigDecimal totalPrice = null;
        BigDecimal leftToBePaid = null;
        BigDecimal deliveryPrice = null;
        PaymentMethod paymentMethod = null;
        Waypoint firstWaypoint = null;
        // The sentinel lets the first task with any smaller priority replace the fallback anchor.
        long minPriority = Long.MAX_VALUE;
        int index = 0;
        long userId = 0;
        long runId = 0;
        // Long.MIN_VALUE marks "no task seen yet" for the three merged ids, so the first task's
        // value is taken as is.
        long taskConfigurationId = Long.MIN_VALUE;
        long tagId = Long.MIN_VALUE;
        long servicePlanId = Long.MIN_VALUE;
        boolean customerCompatible = true;
        Customer customer = null;
        // Integer.MIN_VALUE marks "not seen yet", while null marks "tasks disagree".
        Integer taskTypeId = Integer.MIN_VALUE;
        Integer pickupDropOffOption = Integer.MIN_VALUE;
        for (final Map.Entry<Task, Long> taskWaypoint : clusteredTaskWaypointId.entrySet()) {
            final Task task = taskWaypoint.getKey();
            final long waypointId = taskWaypoint.getValue();
            // The waypoint is looked up again on the task, and when it is missing the entry is
            // skipped without advancing index.
            final Waypoint waypoint = task.getWayPointById(waypointId);
            if (waypoint == null) {
                continue;
            }
            taskIds[index] = task.getId();
            waypointIds[index] = waypointId;
            clusteredTaskIds.add(task.getId());
            // Taken from whichever task is processed last; the code does not check that the tasks
            // agree.
            userId = task.getUserId();
            runId = task.getRunId();
            // Falls back to the first resolved waypoint, which matters only if no priority is
            // below Long.MAX_VALUE.
            if (firstWaypoint == null) {
                firstWaypoint = waypoint;
            }
            // Strict less-than keeps the earlier task on ties: priorities 5, 2, 2 anchor on the
            // first task with 2.
            if (task.getPriority() < minPriority) {
                minPriority = task.getPriority();
                firstWaypoint = task.getWayPointById(taskWaypoint.getValue());
            }

            // Once the tasks disagree the value is sticky: ids 7, 9, 7 give 0, and a later 7
            // cannot bring it back because 0 != 7 still yields 0.
            if (taskConfigurationId == Long.MIN_VALUE) {
                taskConfigurationId = task.getTaskConfigurationId();
            } else if (taskConfigurationId != task.getTaskConfigurationId()) {
                taskConfigurationId = 0;
            }

            if (tagId == Long.MIN_VALUE) {
                tagId = task.getTagId();
            } else if (tagId != task.getTagId()) {
                tagId = 0;
            }

            if (servicePlanId == Long.MIN_VALUE) {
                servicePlanId = task.getServicePlanId();
            } else if (servicePlanId != task.getServicePlanId()) {
                servicePlanId = 0;
            }

            // Once the tasks disagree the value is null, and the outer null check stops further
            // tasks from touching it.
            if (pickupDropOffOption != null) {
                if (pickupDropOffOption == Integer.MIN_VALUE) {
                    pickupDropOffOption = task.getPickupDropOffType();
                } else if (!pickupDropOffOption.equals(task.getPickupDropOffType())) {
                    pickupDropOffOption = null;
                }
            }

            if (taskTypeId != null) {
                if (taskTypeId == Integer.MIN_VALUE) {
                    taskTypeId = task.getTaskTypeId();
                } else if (!taskTypeId.equals(task.getTaskTypeId())) {
                    taskTypeId = null;
                }
            }

            // A waypoint-level customer takes precedence over the task-level one.
            Customer customerCandidate = waypoint.getCustomer();
            if (customerCandidate == null) {
                customerCandidate = task.getCustomer();
            }
            // A task with no customer leaves the result unchanged, so customers A, none, A give A.
            // Two different customers set customerCompatible to false, and from then on the result
            // stays null: A, B, A give null.
            if (customerCompatible && customerCandidate != null) {
                if (customer != null) {
                    if (!customer.equals(customerCandidate)) {
                        customerCompatible = false;
                        customerCandidate = null;
                    } else {
                        customerCandidate = customer;
                    }
                }
            } else {
                customerCandidate = customer;
            }
            customer = customerCandidate;
            // The first non-null method is kept; any later mismatch sets it to UNKNOWN, and
            // UNKNOWN then never matches again.
            if (paymentMethod == null) {
                paymentMethod = task.getPaymentMethod();
            } else if (!paymentMethod.equals(task.getPaymentMethod())) {
                paymentMethod = PaymentMethod.UNKNOWN;
            }
            // Tip and ASAP flags are ORed: one flagged task marks the whole cluster.
            if (task.isTipEnabled()) {
                tipEnabled = true;
            }
            if (task.isAsap()) {
                asap = true;
            }
            // Each sum skips tasks whose price is null, so it stays null only when no task has a
            // price.
            totalPrice = sumPrices(task.getTotalPrice(), totalPrice);
            leftToBePaid = sumPrices(task.getLeftToBePaid(), leftToBePaid);
            deliveryPrice = sumPrices(task.getDeliveryPrice(), deliveryPrice);
            index++;
        }
        this.isTipEnabled = tipEnabled;
        this.isAsap = asap;
        this.userId = userId;
        this.runId = runId;
        this.taskConfigurationId = taskConfigurationId;
        this.tagId = tagId;
        this.servicePlanId = servicePlanId;
        this.taskTypeId = taskTypeId;
        this.pickupDropOffOption = pickupDropOffOption;
        this.customer = customer;
        this.totalPrice = totalPrice;
        this.leftToBePaid = leftToBePaid;
        this.deliveryPrice = deliveryPrice;
        // A null payment method here means no task supplied one.
        this.paymentMethod = paymentMethod != null ? paymentMethod : PaymentMethod.UNKNOWN;
        this.firstWaypoint = firstWaypoint;
        coordinates = new double[2];
        // When no waypoint resolved, the coordinates fall back to (0, 0).
        if (this.firstWaypoint == null) {
            coordinates[0] = 0;
            coordinates[1] = 0;
        } else {
            coordinates[0] = this.firstWaypoint.getLat();
            coordinates[1] = this.firstWaypoint.getLng();
        }
    }

    /**
     * Searches every waypoint of every clustered task, not only the paired ones, and returns the
     * flag of the first match in map order. It returns false when no task has that id.
     */
    public boolean isWaypointFlagged(final long waypointId) {
        for (final Map.Entry<Task, Long> taskWaypointIds : clusteredTaskWaypointId.entrySet()) {
            final Task task = taskWaypointIds.getKey();
            final Waypoint waypoint = task.getWayPointById(waypointId);
            if (waypoint != null) {
                return waypoint.isFlagged();
            }
        }
        return false;
    }

    /**
     * Uses the flattened inventory of each paired waypoint. A pickup cluster keeps items with
     * isPending true, and a drop-off cluster keeps those with isPending false.
     */
    @NonNull
    public List<InventoryItem> getPendingInventoryItems() {
        final List<InventoryItem> inventoryItems = new ArrayList<>();
        for (final Map.Entry<Task, Long> taskWaypointIds : clusteredTaskWaypointId.entrySet()) {
            final Task task = taskWaypointIds.getKey();
            final Waypoint waypoint = task.getWayPointById(taskWaypointIds.getValue());
            if (waypoint == null) {
                continue;
            }
            for (final InventoryItem inventoryItem : waypoint.getFlattenedInventoryList()) {
                // Add only pickups or deliveries depending on task type
                if (isPickup == inventoryItem.isPending()) {
                    inventoryItems.add(inventoryItem);
                }
            }
        }
        return inventoryItems;
    }

    public boolean containsTask(final long taskId) {
        return clusteredTaskIds.contains(taskId);
    }

    public long getServicePlanId() {
        return servicePlanId;
    }

    /**
     * Statuses are tested in order: checked-in over started over accepted. Waypoints that cannot
     * be resolved are ignored, so an empty cluster reports STATUS_CHECKED_IN. With one waypoint
     * started but not checked in and the rest checked in, the first loop fails and the second
     * returns STATUS_STARTED.
     */
    public int getClusterStatus() {
        boolean allCheckedIn = true;
        for (final Map.Entry<Task, Long> e : clusteredTaskWaypointId.entrySet()) {
            final Task task = e.getKey();
            final Waypoint waypoint = task.getWayPointById(e.getValue());
            if (waypoint == null) {
                continue;
            }
            if (!waypoint.isCheckedIn()) {
                allCheckedIn = false;
                break;
            }
        }

        // every known waypoint is checked in
        if (allCheckedIn) {
            return Task.STATUS_CHECKED_IN;
        }

        boolean allStarted = true;
        for (final Map.Entry<Task, Long> e : clusteredTaskWaypointId.entrySet()) {
            final Task task = e.getKey();
            final Waypoint waypoint = task.getWayPointById(e.getValue());
            if (waypoint == null) {
                continue;
            }
            if (!waypoint.isStarted()) {
                allStarted = false;
                break;
            }
        }

        // every known waypoint is started
        if (allStarted) {
            return Task.STATUS_STARTED;
        }
        return Task.STATUS_ACCEPTED;
    }

    /**
     * Compares the merged attributes, snapshot arrays, the live task map and the prices.
     * setNewPrice and the onTasks methods change these, so equality can change over an instance's
     * life.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final ClusterArea that = (ClusterArea) o;

        if (isPickup != that.isPickup) {
            return false;
        }
        if (isTipEnabled != that.isTipEnabled) {
            return false;
        }
        if (isAsap != that.isAsap) {
            return false;
        }
        if (userId != that.userId) {
            return false;
        }
        if (runId != that.runId) {
            return false;
        }
        if (taskConfigurationId != that.taskConfigurationId) {
            return false;
        }
        if (tagId != that.tagId) {
            return false;
        }
        if (servicePlanId != that.servicePlanId) {
            return false;
        }
        if (pickupDropOffOption != null ? !pickupDropOffOption.equals(that.pickupDropOffOption) : that.pickupDropOffOption != null) {
            return false;
        }
        if (taskTypeId != null ? !taskTypeId.equals(that.taskTypeId) : that.taskTypeId != null) {
            return false;
        }
        if (!Arrays.equals(taskIds, that.taskIds)) {
            return false;
        }
        if (!clusteredTaskIds.equals(that.clusteredTaskIds)) {
            return false;
        }
        if (!Arrays.equals(waypointIds, that.waypointIds)) {
            return false;
        }
        if (!clusteredTaskWaypointId.equals(that.clusteredTaskWaypointId)) {
            return false;
        }
        if (customer != null ? !customer.equals(that.customer) : that.customer != null) {
            return false;
        }
        if (totalPrice != null ? !totalPrice.equals(that.totalPrice) : that.totalPrice != null) {
            return false;
        }
        if (leftToBePaid != null ? !leftToBePaid.equals(that.leftToBePaid) : that.leftToBePaid != null) {
            return false;
        }
        if (deliveryPrice != null ? !deliveryPrice.equals(that.deliveryPrice) : that.deliveryPrice != null) {
            return false;
        }
        return paymentMethod == that.paymentMethod;
    }

    /**
     * Returns the extended address of the first paired waypoint, in map order, that is not done
     * and has a non-empty address. It returns a fixed text when none qualifies.
     */
    @NonNull
    public String getAddress() {
        for (final Map.Entry<Task, Long> e : clusteredTaskWaypointId.entrySet()) {
            final Task task = e.getKey();
            final Waypoint waypoint = task.getWayPointById(e.getValue());
            final String address = waypoint == null ? null : waypoint.getExtendedAddress();
            if (waypoint != null && !waypoint.isDone() && !StringExtensions.isNullOrEmpty(address)) {
                return address;
            }
        }
        return "Unavailable address";
    }

    @NonNull
    public double[] getCoordinates() {
        // Returns the internal array itself, computed once from the anchor waypoint at
        // construction.
        return coordinates;
    }

    @Nullable
    public Customer getCustomer() {
        return customer;
    }

    @Nullable
    public BigDecimal getDeliveryPrice() {
        return deliveryPrice;
    }

    @NonNull
    public Waypoint getFirstWaypoint() {
        return firstWaypoint;
    }

    /**
     * Same pickup and drop-off filter as getPendingInventoryItems, but over getInventories rather
     * than the flattened list.
     */
    @NonNull
    public List<InventoryItem> getInventoryItems() {
        final List<InventoryItem> inventoryItems = new ArrayList<>();
        for (final Map.Entry<Task, Long> taskWaypointIds : clusteredTaskWaypointId.entrySet()) {
            final Task task = taskWaypointIds.getKey();
            final Waypoint waypoint = task.getWayPointById(taskWaypointIds.getValue());
            if (waypoint == null) {
                continue;
            }
            for (final InventoryItem item : waypoint.getInventories()) {
                // Add only pickups or deliveries depending on task type
                if (isPickup == item.isPending()) {
                    inventoryItems.add(item);
                }
            }
        }
        return inventoryItems;

    }

    @Nullable
    public BigDecimal getLeftToBePaid() {
        return leftToBePaid;
    }

    /**
     * Collects the notes of each paired waypoint that can still be resolved, in map order.
     */
    @NonNull
    public Collection<NoteData> getNotes() {
        final List<NoteData> allNotes = new ArrayList<>();
        for (final Map.Entry<Task, Long> taskWaypointIds : clusteredTaskWaypointId.entrySet()) {
            final Task task = taskWaypointIds.getKey();
            final Waypoint waypoint = task.getWayPointById(taskWaypointIds.getValue());
            if (waypoint == null) {
                continue;
            }
            allNotes.addAll(waypoint.getNotes());
        }
        return allNotes;
    }

    @NonNull
    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    @Nullable
    public Integer getPickupDropOffOption() {
        return pickupDropOffOption;
    }

    /**
     * Recomputed from the live map, so after pruning it may differ from the priority that chose
     * the anchor. It returns Long.MAX_VALUE when the cluster is empty.
     */
    public long getPriority() {
        long minPriority = Long.MAX_VALUE;
        for (final Map.Entry<Task, Long> entry : clusteredTaskWaypointId.entrySet()) {
            final Task task = entry.getKey();
            if (task.getPriority() < minPriority) {
                minPriority = task.getPriority();
            }
        }
        return minPriority;
    }

    public long getRunId() {
        return runId;
    }

    /**
     * Collects scans per task, not per paired waypoint.
     */
    @NonNull
    public Collection<Scan> getScans() {
        final List<Scan> allScans = new ArrayList<>();
        for (final Map.Entry<Task, Long> entry : clusteredTaskWaypointId.entrySet()) {
            final Task task = entry.getKey();
            allScans.addAll(task.getScans());
        }
        return allScans;
    }

    @NonNull
    public Collection<SharedLocation> getSharedLocations() {
        final List<SharedLocation> allLocations = new ArrayList<>();
        for (final Map.Entry<Task, Long> entry : clusteredTaskWaypointId.entrySet()) {
            final Task task = entry.getKey();
            allLocations.addAll(task.getSharedLocations());
        }
        return allLocations;
    }

    /**
     * Earliest start time across current tasks; Long.MAX_VALUE when none remain.
     */
    public long getStartedTime() {
        long minTime = Long.MAX_VALUE;
        for (final Map.Entry<Task, Long> entry : clusteredTaskWaypointId.entrySet()) {
            final Task task = entry.getKey();
            minTime = Math.min(minTime, task.getStartTime());
        }
        return minTime;
    }

    public long getTagId() {
        return tagId;
    }

    public long getTaskConfigurationId() {
        return taskConfigurationId;
    }

    @NonNull
    public long[] getTaskIds() {
        // Construction-time snapshot; onTasksRemoved and onTasksUpdated do not change it.
        return taskIds;
    }

    @Nullable
    public Integer getTaskTypeId() {
        return taskTypeId;
    }

    @Nullable
    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Like isWaypointFlagged, it searches all waypoints of each task, not just the paired ones.
     */
    @Nullable
    public Waypoint getWayPointById(final long id) {
        for (final Map.Entry<Task, Long> e : clusteredTaskWaypointId.entrySet()) {
            final Task task = e.getKey();
            final Waypoint waypoint = task.getWayPointById(id);
            if (waypoint != null) {
                return waypoint;
            }
        }
        return null;
    }

    @NonNull
    public long[] getWayPointIds() {
        return waypointIds;
    }

    @NonNull
    public String[] getWayPointNames() {
        // Sized from the live map, with one entry per pair; "" stands in when the waypoint or its
        // customer is missing.
        final String[] waypointNames = new String[clusteredTaskWaypointId.size()];
        int index = 0;
        for (final Map.Entry<Task, Long> e : clusteredTaskWaypointId.entrySet()) {
            final Task task = e.getKey();
            final Waypoint waypoint = task.getWayPointById(e.getValue());
            final Customer customer = waypoint != null ? waypoint.getCustomer() : null;
            waypointNames[index++] = customer != null ? customer.getName() : "";
        }
        return waypointNames;
    }

    /**
     * True as soon as any resolvable paired waypoint requires approval.
     */
    public boolean hasInventoryWithApprovalRequired() {
        for (final Map.Entry<Task, Long> e : clusteredTaskWaypointId.entrySet()) {
            final Task task = e.getKey();
            final Waypoint waypoint = task.getWayPointById(e.getValue());
            if (waypoint != null && waypoint.isMustApproveInventory()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash over the same state as equals plus coordinates. Longs are
        // folded high XOR low: userId 1L << 32 contributes (int) (0x100000001L) = 1.
        int result = isPickup ? 1 : 0;
        result = 31 * result + (isTipEnabled ? 1 : 0);
        result = 31 * result + (isAsap ? 1 : 0);
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        result = 31 * result + (int) (runId ^ (runId >>> 32));
        result = 31 * result + (int) (taskConfigurationId ^ (taskConfigurationId >>> 32));
        result = 31 * result + (int) (tagId ^ (tagId >>> 32));
        result = 31 * result + (int) (servicePlanId ^ (servicePlanId >>> 32));
        result = 31 * result + (pickupDropOffOption != null ? pickupDropOffOption.hashCode() : 0);
        result = 31 * result + (taskTypeId != null ? taskTypeId.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(taskIds);
        result = 31 * result + clusteredTaskIds.hashCode();
        result = 31 * result + Arrays.hashCode(waypointIds);
        result = 31 * result + Arrays.hashCode(coordinates);
        result = 31 * result + clusteredTaskWaypointId.hashCode();
        result = 31 * result + (customer != null ? customer.hashCode() : 0);
        result = 31 * result + (totalPrice != null ? totalPrice.hashCode() : 0);
        result = 31 * result + (leftToBePaid != null ? leftToBePaid.hashCode() : 0);
        result = 31 * result + (deliveryPrice != null ? deliveryPrice.hashCode() : 0);
        result = 31 * result + paymentMethod.hashCode();
        return result;
    }

    public boolean isAsap() {
        return isAsap;
    }

    /**
     * Unresolvable waypoints are skipped, so an empty cluster counts as done.
     */
    public boolean isDone() {
        for (final Map.Entry<Task, Long> e : clusteredTaskWaypointId.entrySet()) {
            final Task task = e.getKey();
            final Waypoint waypoint = task.getWayPointById(e.getValue());
            if (waypoint == null) {
                continue;
            }
            if (!waypoint.isDone()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isPickup() {
        return isPickup;
    }

    public boolean isTipEnabled() {
        return isTipEnabled;
    }

    /**
     * Matches tasks by id and removes them through the key-set view. Merged ids, prices, customer,
     * arrays and coordinates are not recomputed.
     */
    public void onTasksRemoved(@NotNull final Collection<Long> tasksIds) {
        final List<Task> tasksToRemove = new ArrayList<>(tasksIds.size());
        for (final long taskId : tasksIds) {
            for (final Task task : clusteredTaskWaypointId.keySet()) {
                if (task.getId() == taskId) {
                    tasksToRemove.add(task);
                }
            }
        }
        clusteredTaskWaypointId.keySet().removeAll(tasksToRemove);
    }

    /**
     * Rebuilds the map from fresh task instances looked up by id, keeping each paired waypoint id.
     * An entry is dropped when its task is absent from the update, its waypoint is gone or done,
     * or the task is no longer available.
     */
    public void onTasksUpdated(@NotNull final Map<Long, ? extends Task> taskByTaskId) {
        final Map<Task, Long> requiredTasks = new LinkedHashMap<>();
        for (final Map.Entry<Task, Long> entry : clusteredTaskWaypointId.entrySet()) {
            final Task task = taskByTaskId.get(entry.getKey().getId());
            final Waypoint waypoint = task == null ? null : task.getWayPointById(entry.getValue());
            // A null task always yields a null waypoint, so task.isAvailable is reached only with
            // a non-null task.
            if (waypoint == null || waypoint.isDone() || !task.isAvailable()) {
                // remove task from the cluster
                continue;
            }
            requiredTasks.put(task, waypoint.getId());
        }
        clusteredTaskWaypointId.clear();
        clusteredTaskWaypointId.putAll(requiredTasks);
    }

    /**
     * Overrides the summed prices outright; nulls are stored as given.
     */
    public void setNewPrice(@Nullable final BigDecimal totalPrice,
                            @Nullable final BigDecimal deliveryPrice,
                            @Nullable final BigDecimal leftToBePaid) {
        this.totalPrice = totalPrice;
        this.deliveryPrice = deliveryPrice;
        this.leftToBePaid = leftToBePaid;
    }

    /**
     * Only tasks whose current waypoint is the paired one receive the status; the other tasks are
     * left untouched.
     */
    public void setStatus(final int status) {
        for (final Map.Entry<Task, Long> taskWaypointIds : clusteredTaskWaypointId.entrySet()) {
            final Task task = taskWaypointIds.getKey();
            final long waypointId = taskWaypointIds.getValue();
            if (task.getCurrentWayPointId() == waypointId) {
                task.setStatus(status);
            }
        }
    }

    public Task toTask() {
        // Post-decrement: the first call passes -11000 and leaves the counter at -11001.
        return new Task(CLUSTER_TASK_CURRENT_INDEX--, this);
    }

    @NonNull
    @Override
    public Waypoint[] getWayPoints() {
        // Length follows the live map; an entry is null when its task no longer has the paired
        // waypoint.
        final Waypoint[] waypoints = new Waypoint[clusteredTaskWaypointId.size()];
        int index = 0;
        for (final Map.Entry<Task, Long> e : clusteredTaskWaypointId.entrySet()) {
            final Task task = e.getKey();
            waypoints[index++] = task.getWayPointById(e.getValue());
        }
        return waypoints;
    }
}
