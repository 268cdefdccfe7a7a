/*
 * Holds one task, either parsed from the server's task JSON or built to stand for a cluster of
 * tasks, together with its waypoints, scans and shared tracking links. The JSON constructor fills
 * every field from keys with defaults, while the cluster constructor copies them from a
 * ClusterArea. After construction only the status changes, and setStatus passes it on to the
 * cluster. Status queries compare the status int with the STATUS_ constants, and waypoint queries
 * walk the waypoints in their order. Lookups by waypoint or inventory id go through
 * getWayPointById, which a cluster task hands to its ClusterArea.
 */
package evlaria.models.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.models.Customer;
import evlaria.models.DoneQuestion;
import evlaria.models.InventoryItem;
import evlaria.models.NoteData;
import evlaria.models.Scan;
import evlaria.models.SharedLocation;
import evlaria.models.enums.PaymentMethod;
import evlaria.util.TimeUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A task (order), parsed from the server's task JSON, or made for a cluster of tasks by
 * {@link ClusterArea#toTask()}.
 */
public class Task implements Serializable {

    /**
     * The status queries below, such as isStarted and isDone, test the status field against these
     * ids.
     */
    public static final int STATUS_CREATED = 0;
    public static final int STATUS_ASSIGNED = 1;
    public static final int STATUS_STARTED = 2;
    public static final int STATUS_CHECKED_IN = 3;
    public static final int STATUS_DONE = 4;
    public static final int STATUS_ACCEPTED = 6;
    public static final int STATUS_CANCELLED = 7;

    private final long id;
    /**
     * The only field that is not final; it changes through setStatus.
     */
    private int status;
    private final long userId;
    private final long runId;
    /**
     * TaskComparable orders tasks by this value, lowest first; it is 0 when the JSON has none.
     */
    private final long priority;
    /**
     * Configuration.getTaskActions looks up the waypoint actions by this id, and an id the
     * merchant lacks gives none.
     */
    private final long taskConfigurationId;
    private final long tagId;
    private final long servicePlanId;
    @Nullable
    private final Integer pickupDropOffType;
    @Nullable
    private final Integer taskTypeId;
    @Nullable
    private final String title;
    /**
     * optString makes this an empty string when the key is missing, and the cluster constructor
     * sets it to empty too, so it is never null.
     */
    @NonNull
    private final String externalId;
    @Nullable
    private final Customer customer;
    @NonNull
    private final PaymentMethod paymentMethod;
    private final boolean tipEnabled;
    private final boolean asap;
    @Nullable
    private final BigDecimal totalPrice;
    @Nullable
    private final BigDecimal leftToBePaid;
    @Nullable
    private final BigDecimal deliveryPrice;
    private final long startTime;
    @Nullable
    private final String lastAssignedTime;
    /**
     * Created at declaration so that both constructors can add to it; getScans returns this same
     * list, not a copy.
     */
    @NonNull
    private final List<Scan> scans = new ArrayList<>();
    @NonNull
    private final List<SharedLocation> sharedLocations = new ArrayList<>();
    @NonNull
    private final List<Waypoint> wayPoints;
    /**
     * Null for a task parsed from JSON. isCluster, isPickUp, setStatus and getWayPointById all
     * branch on whether it is set.
     */
    @Nullable
    private final ClusterArea clusterArea;

    public Task(@NonNull JSONObject json) {
        // Assigned first because each Waypoint built below is given this id.
        id = json.optLong("id");
        // A missing status gives STATUS_CREATED; missing numeric ids below give 0, and a user_id
        // of 0 makes isFree true.
        status = json.optInt("status", STATUS_CREATED);
        userId = json.optLong("user_id");
        runId = json.optLong("run_id");
        priority = json.optLong("priority");
        taskConfigurationId = json.optLong("task_configuration_id");
        tagId = json.optLong("tag_id");
        servicePlanId = json.optLong("service_plan_id");
        // isNull is true both for a missing key and for JSON null, so either case keeps null
        // instead of optInt's 0.
        pickupDropOffType = json.isNull("pickup_dropoff_type") ? null : json.optInt("pickup_dropoff_type");
        taskTypeId = json.isNull("task_type_id") ? null : json.optInt("task_type_id");
        title = json.isNull("title") ? null : json.optString("title");
        externalId = json.optString("external_id");
        JSONObject customerJson = json.optJSONObject("customer");
        customer = customerJson == null ? null : new Customer(customerJson);
        // A missing payment_method reads as 0, which gives UNKNOWN.
        paymentMethod = PaymentMethod.getById(json.optInt("payment_method"));
        tipEnabled = json.optBoolean("tip_enabled", false);
        asap = json.optBoolean("asap", false);
        totalPrice = decimal(json, "total_price");
        leftToBePaid = decimal(json, "left_to_be_paid");
        deliveryPrice = decimal(json, "delivery_price");
        // A missing or null started_time leaves 0, the not-started value that getStartTime
        // returns.
        startTime = json.isNull("started_time") ? 0 : TimeUtil.getTimeFromServerDateString(json.optString("started_time"));
        lastAssignedTime = json.isNull("last_assigned_time") ? null : json.optString("last_assigned_time");
        // Entries that are not JSON objects are skipped, here and in the two loops below.
        JSONArray scansJson = json.optJSONArray("scans");
        if (scansJson != null) {
            for (int i = 0; i < scansJson.length(); i++) {
                JSONObject scan = scansJson.optJSONObject(i);
                if (scan != null) {
                    scans.add(new Scan(scan));
                }
            }
        }
        JSONArray locationsJson = json.optJSONArray("shared_locations");
        if (locationsJson != null) {
            for (int i = 0; i < locationsJson.length(); i++) {
                JSONObject location = locationsJson.optJSONObject(i);
                if (location != null) {
                    sharedLocations.add(new SharedLocation(location));
                }
            }
        }
        wayPoints = new ArrayList<>();
        JSONArray wayPointsJson = json.optJSONArray("way_points");
        if (wayPointsJson != null) {
            for (int i = 0; i < wayPointsJson.length(); i++) {
                JSONObject wayPoint = wayPointsJson.optJSONObject(i);
                if (wayPoint != null) {
                    wayPoints.add(new Waypoint(wayPoint, id));
                }
            }
        }
        // A final field must be assigned in every constructor; null here marks a task that is not
        // a cluster.
        clusterArea = null;
    }

    /**
     * The task standing for a cluster: its waypoints are the clustered ones and its values are the
     * ones the cluster shares.
     */
    public Task(long id, @NonNull ClusterArea clusterArea) {
        this.id = id;
        this.clusterArea = clusterArea;
        this.status = clusterArea.getClusterStatus();
        this.userId = clusterArea.getUserId();
        this.runId = clusterArea.getRunId();
        this.priority = clusterArea.getPriority();
        this.taskConfigurationId = clusterArea.getTaskConfigurationId();
        this.tagId = clusterArea.getTagId();
        this.servicePlanId = clusterArea.getServicePlanId();
        this.pickupDropOffType = clusterArea.getPickupDropOffOption();
        this.taskTypeId = clusterArea.getTaskTypeId();
        // The cluster's address is the title and the external id is empty, so getTitleWithFallback
        // gives the address, or the id when the address is null or empty.
        this.title = clusterArea.getAddress();
        this.externalId = "";
        this.customer = clusterArea.getCustomer();
        this.paymentMethod = clusterArea.getPaymentMethod();
        this.tipEnabled = clusterArea.isTipEnabled();
        this.asap = clusterArea.isAsap();
        this.totalPrice = clusterArea.getTotalPrice();
        this.leftToBePaid = clusterArea.getLeftToBePaid();
        this.deliveryPrice = clusterArea.getDeliveryPrice();
        long started = clusterArea.getStartedTime();
        // A started time of Long.MAX_VALUE from the cluster is stored as 0, the not-started value.
        this.startTime = started == Long.MAX_VALUE ? 0 : started;
        this.lastAssignedTime = null;
        this.scans.addAll(clusterArea.getScans());
        this.sharedLocations.addAll(clusterArea.getSharedLocations());
        this.wayPoints = new ArrayList<>();
        for (Waypoint waypoint : clusterArea.getWayPoints()) {
            // Null entries from the cluster are dropped, so the size and the waypoint walks below
            // never meet null.
            if (waypoint != null) {
                wayPoints.add(waypoint);
            }
        }
    }

    /**
     * Returns null for a missing key, a JSON null value or text BigDecimal cannot parse. For
     * example, 12.5 gives 12.5, while "abc" or "" give null.
     */
    @Nullable
    private static BigDecimal decimal(@NonNull JSONObject json, @NonNull String key) {
        if (json.isNull(key)) {
            return null;
        }
        try {
            return new BigDecimal(json.optString(key));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The id as an int, for notification ids.
     */
    public static int formatIdAsInteger(long taskId) {
        // Example: 2147483648 % 2147483647 gives 1, and 5 stays 5; a negative id keeps its sign.
        return (int) (taskId % Integer.MAX_VALUE);
    }

    public long getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    /**
     * A cluster task passes the status on to its clustered tasks.
     */
    public void setStatus(int status) {
        // The task's own status is set first; a cluster task then passes the same value to its
        // ClusterArea.
        this.status = status;
        if (clusterArea != null) {
            clusterArea.setStatus(status);
        }
    }

    public long getUserId() {
        return userId;
    }

    public long getRunId() {
        return runId;
    }

    public long getPriority() {
        return priority;
    }

    public long getTaskConfigurationId() {
        return taskConfigurationId;
    }

    public long getTagId() {
        return tagId;
    }

    public long getServicePlanId() {
        return servicePlanId;
    }

    @Nullable
    public Integer getPickupDropOffType() {
        return pickupDropOffType;
    }

    @Nullable
    public Integer getTaskTypeId() {
        return taskTypeId;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    /**
     * The title, else the external id, else the id.
     */
    @NonNull
    public String getTitleWithFallback() {
        // Example: a null or empty title with external id "A7" gives "A7"; if both are empty, id
        // 42 gives "42".
        if (title != null && !title.isEmpty()) {
            return title;
        }
        if (!externalId.isEmpty()) {
            return externalId;
        }
        return String.valueOf(id);
    }

    @NonNull
    public String getExternalId() {
        return externalId;
    }

    @Nullable
    public Customer getCustomer() {
        return customer;
    }

    @NonNull
    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public boolean isTipEnabled() {
        return tipEnabled;
    }

    public boolean isAsap() {
        return asap;
    }

    @Nullable
    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    @Nullable
    public BigDecimal getLeftToBePaid() {
        return leftToBePaid;
    }

    @Nullable
    public BigDecimal getDeliveryPrice() {
        return deliveryPrice;
    }

    /**
     * Epoch milliseconds of the start, 0 when not started.
     */
    public long getStartTime() {
        return startTime;
    }

    @Nullable
    public String getLastAssignedTime() {
        return lastAssignedTime;
    }

    @NonNull
    public Collection<Scan> getScans() {
        return scans;
    }

    @NonNull
    public Collection<SharedLocation> getSharedLocations() {
        return sharedLocations;
    }

    @NonNull
    public List<Waypoint> getWayPoints() {
        return wayPoints;
    }

    public int size() {
        return wayPoints.size();
    }

    /**
     * A cluster task also finds any waypoint of its clustered tasks.
     */
    @Nullable
    public Waypoint getWayPointById(long wayPointId) {
        // A cluster task asks its ClusterArea for the waypoint and never searches its own list.
        if (clusterArea != null) {
            return clusterArea.getWayPointById(wayPointId);
        }
        for (Waypoint waypoint : wayPoints) {
            if (waypoint.getId() == wayPointId) {
                return waypoint;
            }
        }
        return null;
    }

    @Nullable
    public Waypoint getFirstWayPoint() {
        return wayPoints.isEmpty() ? null : wayPoints.get(0);
    }

    @Nullable
    public Waypoint getLastWayPoint() {
        return wayPoints.isEmpty() ? null : wayPoints.get(wayPoints.size() - 1);
    }

    /**
     * The waypoint the customer gets the order at: the last one.
     */
    @Nullable
    public Waypoint getCustomerWayPoint() {
        return getLastWayPoint();
    }

    /**
     * The first waypoint that is not done, 0 when all are done.
     */
    public long getCurrentWayPointId() {
        // Walks the waypoints in order; an empty list also gives 0.
        for (Waypoint waypoint : wayPoints) {
            if (!waypoint.isDone()) {
                return waypoint.getId();
            }
        }
        return 0;
    }

    /**
     * An empty list gives true.
     */
    public boolean areAllWayPointsDone() {
        for (Waypoint waypoint : wayPoints) {
            if (!waypoint.isDone()) {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty list gives true as well, so a task with no waypoints counts both as all done and as
     * none done.
     */
    public boolean areAllWayPointsNotDone() {
        for (Waypoint waypoint : wayPoints) {
            if (waypoint.isDone()) {
                return false;
            }
        }
        return true;
    }

    public boolean areAllWayPointsExceptTheLastDone() {
        // The bound size() - 1 leaves out the last waypoint; with zero or one waypoint the loop
        // does not run and the result is true.
        for (int i = 0; i < wayPoints.size() - 1; i++) {
            if (!wayPoints.get(i).isDone()) {
                return false;
            }
        }
        return true;
    }

    @Nullable
    public ClusterArea getClusterArea() {
        return clusterArea;
    }

    public boolean isCluster() {
        return clusterArea != null;
    }

    /**
     * Only a pickup cluster task is a pickup.
     */
    public boolean isPickUp() {
        // A task that is not a cluster always gives false.
        return clusterArea != null && clusterArea.isPickup();
    }

    /**
     * The first waypoint still has items to pick up.
     */
    public boolean isInInventoryPickupState() {
        Waypoint first = getFirstWayPoint();
        return first != null && first.containsPickupInventory();
    }

    /**
     * A task with no driver is free, offered to drivers to take.
     */
    public boolean isFree() {
        // A userId of 0 means no driver; isAssigned is exactly the opposite.
        return userId == 0;
    }

    public boolean isAssigned() {
        return userId != 0;
    }

    public boolean isAccepted() {
        // Started and checked-in tasks count as accepted too, but done ones do not.
        return status == STATUS_ACCEPTED || isStarted();
    }

    public boolean isStarted() {
        return status == STATUS_STARTED || status == STATUS_CHECKED_IN;
    }

    public boolean isCheckedIn() {
        return status == STATUS_CHECKED_IN;
    }

    public boolean isStartedAndNotCheckedIn() {
        return status == STATUS_STARTED;
    }

    public boolean isDone() {
        return status == STATUS_DONE;
    }

    public boolean isCanceled() {
        return status == STATUS_CANCELLED;
    }

    /**
     * Neither done nor cancelled.
     */
    public boolean isAvailable() {
        return !isDone() && !isCanceled();
    }

    public boolean isValid() {
        // Needs a nonzero id and at least one waypoint; a JSON task without "id" or "way_points"
        // fails.
        return id != 0 && !wayPoints.isEmpty();
    }

    /**
     * The scheduled time of the first waypoint, 0 when not scheduled.
     */
    public long getTimeWillBeLateIfNotStarted() {
        Waypoint first = getFirstWayPoint();
        return first != null ? first.getScheduledAt() : 0;
    }

    /**
     * Not started and past its first waypoint's scheduled time.
     */
    public boolean isLate() {
        long lateAt = getTimeWillBeLateIfNotStarted();
        // Example: with a scheduled time of 1000 and now 2000, an assigned task is late, but a
        // started, done or cancelled one is not. A scheduled time of 0 never makes a task late.
        return !isStarted() && isAvailable() && lateAt > 0 && System.currentTimeMillis() > lateAt;
    }

    /**
     * Scheduled for a later time than now.
     */
    public boolean isFuture() {
        // A scheduled time of 0, or a task with no waypoints, gives false.
        return getTimeWillBeLateIfNotStarted() > System.currentTimeMillis();
    }

    @Nullable
    public InventoryItem getInventoryById(long inventoryId, long wayPointId) {
        // Going through getWayPointById lets a cluster task find items on any clustered waypoint.
        Waypoint waypoint = getWayPointById(wayPointId);
        if (waypoint == null) {
            return null;
        }
        for (InventoryItem item : waypoint.getFlattenedInventoryList()) {
            if (item.getId() == inventoryId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Marks on each inventory item the questions its waypoint has marked done for it.
     */
    public void updateDoneQuestions() {
        for (Waypoint waypoint : wayPoints) {
            for (DoneQuestion doneQuestion : waypoint.getDoneQuestions()) {
                // A done question whose inventory id is 0 is skipped, so no item lookup is made
                // for it.
                if (doneQuestion.getTaskInventoryId() == 0) {
                    continue;
                }
                // Looks the item up again for each question, by searching the waypoint's flattened
                // inventory list.
                InventoryItem item = getInventoryById(doneQuestion.getTaskInventoryId(), waypoint.getId());
                if (item != null) {
                    item.markQuestionDone(doneQuestion.getQuestionId());
                }
            }
        }
    }

    public void addNote(long wayPointId, @NonNull NoteData note) {
        // An unknown waypoint id leaves the task unchanged and drops the note without an error.
        Waypoint waypoint = getWayPointById(wayPointId);
        if (waypoint != null) {
            waypoint.addNote(note);
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Relies on each Waypoint's own toString for the list text.
        return "Task{id=" + id + ", status=" + status + ", wayPoints=" + Arrays.toString(wayPoints.toArray()) + '}';
    }
}
