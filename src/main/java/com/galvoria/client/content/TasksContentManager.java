/*
 * Keeps an in-memory task store in step with incoming task data, the state manager, local storage
 * and the HTTP API, and regroups tasks into cluster tasks. Writes arrive through addTask,
 * onTaskChanged and updateTaskIfExist; each updates memory, fires memory notifications, and calls
 * updateClusters when a task becomes accepted, done or canceled. updateClusters rebuilds the
 * cluster tasks from a copy of all tasks, broadcasts for clusters that vanished, then tells the
 * callback. Most read methods work on copies of the memory list, while getNumOfActiveTasks and
 * getTasksOutsideCluster hold memory.lock during the scan.
 */
package com.galvoria.client.content;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvoria.client.controllers.BringgApp;
import com.galvoria.client.controllers.TaskStatusCallback;

import evlaria.content.infrastracture.AsyncDBAccessor;
import evlaria.contents.LinkedTasksGenerator;
import evlaria.controllers.cluster.rules.ClusterByCustomerRule;
import evlaria.controllers.task.ClusterCreator;
import evlaria.controllers.task.ClusterFactory;
import evlaria.controllers.task.ClusterResult;
import evlaria.controllers.task.TaskClusterer;
import evlaria.models.Inventory;
import evlaria.models.InventoryItem;
import evlaria.models.configuration.ClusterRuleType;
import evlaria.models.configuration.Configuration;
import evlaria.models.tasks.ClusterArea;
import evlaria.models.tasks.SortType;
import evlaria.models.tasks.Task;
import evlaria.models.tasks.TaskComparator;
import evlaria.models.tasks.Waypoint;
import evlaria.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import callbacks.CheckInResultCallback;
import callbacks.StartTaskResultCallback;

public class TasksContentManager {

    @NonNull
    public final BringgApp app;
    @NonNull
    public final ApiManagerProvider apiManagerProvider;
    @NonNull
    public final TasksMemoryManager memory;
    @NonNull
    public final LinkedTasksGenerator linkedTasksGenerator;

    public boolean clusterPending = false;

    /**
     * Optional listener set by callers; every use checks for null, so with none set the added,
     * removed and list-updated events are simply dropped.
     */
    @Nullable
    public TaskStatusCallback callback;

    public TasksContentManager(@NonNull BringgApp app,
                               @NonNull ApiManagerProvider apiManagerProvider,
                               @NonNull TasksMemoryManager memory) {
        this.app = app;
        this.apiManagerProvider = apiManagerProvider;
        this.memory = memory;
        // Built over the same memory manager, so it reads the same tasks this class writes.
        this.linkedTasksGenerator = new LinkedTasksGenerator(memory);
    }

    /**
     * Turns each area into a set of its waypoint ids and gathers those sets in a HashSet, so
     * comparing two results ignores the order of areas and of ids. Areas with the same ids
     * collapse: areas {1,2}, {2,1} and {3} give two sets, not three.
     */
    @NonNull
    public final Set<Collection<Long>> toWayPointIdSets(@NonNull List<ClusterArea> areas) {
        HashSet<Collection<Long>> sets = new HashSet<>();
        for (ClusterArea area : areas) {
            long[] wpIds = area.getWayPointIds();
            HashSet<Long> waypoints = new HashSet<>(wpIds.length);
            for (long id : wpIds) {
                waypoints.add(id);
            }
            sets.add(waypoints);
        }
        return sets;
    }

    /**
     * Cluster tasks skip all checks and go straight to memory. A non-cluster task with pending
     * requests is refetched instead of added, and one the configuration disallows is dropped.
     */
    public void addTask(@NonNull Task task) {
        boolean isAdded = true;
        // Read before any memory.addTask call below, which would otherwise always find the task
        // and hide that it is new.
        boolean taskNotExist = memory.getTaskById(task.getId()) == null;
        if (!task.isCluster()) {
            boolean isSyncNeeded = app.getSDKClientInstance().getPendingRequestDataProvider().hasPendingCalls(task.getId());
            if (isSyncNeeded) {  // sync needed
                app.getSDKClientInstance().getTaskFetcher().fetchTask(task.getId());
                isAdded = false;
            } else if (app.getConfig().isAllowed(task)) {
                // Captured before memory is overwritten, so it still holds the earlier copy whose
                // waypoint statuses are compared below.
                Task existingTask = memory.getTaskById(task.getId());
                // For allowed tasks memory.addTask runs here and again further down; this result
                // drives the update notice, the later one the added notice.
                if (memory.addTask(task)) {
                    memory.notifyOnTaskUpdated(task.getId());
                }
                // Early trigger of checked in event for cases where it happens before the added event.
                if (!task.isStarted() || task.isCheckedIn()) {
                    if (task.isCheckedIn()) {
                        for (Waypoint wp : task.getWayPoints()) {
                            Waypoint existingWaypoint;
                            if (existingTask != null) {
                                existingWaypoint = existingTask.getWayPointById(wp.getId());
                            } else {
                                existingWaypoint = null;
                            }
                            // Checks in only a waypoint that is checked in and was unknown before
                            // or had a different status, so receiving the same data twice does not
                            // check in again.
                            if (wp.isCheckedIn() && (existingWaypoint == null || existingWaypoint.getStatus() != wp.getStatus())) { // checked in
                                app.getStateManager().checkIn(task, wp.getId(), 3, CheckInResultCallback.INSTANCE);
                            }
                            // Needs an earlier copy, because scan state and quantities are copied
                            // from it into the incoming waypoint.
                            if (existingTask != null && app.getConfig().allowScanAny()) {
                                syncNewDataWhenAnyScanEnabled(existingTask, wp);
                            }
                        }
                    }
                } else if (existingTask != null && !existingTask.isStarted()) {
                    // Early trigger of started event for cases where it happens before the added event.
                    app.getStateManager().startTask(existingTask, 3, StartTaskResultCallback.INSTANCE);
                }
            } else {
                isAdded = false;
            }
        }

        // Reached for every cluster task and for allowed non-cluster tasks that needed no sync.
        if (isAdded) {
            if (memory.addTask(task)) {
                memory.notifyOnTaskAdded();
            }
            notifyIfAdded(task, taskNotExist);
        }
    }

    public void addTaskAlert(long taskId, int alertType, long timeStamp) {
        getStorage().addTaskAlert(taskId, alertType, timeStamp);
    }

    public final AsyncDBAccessor getStorage() {
        return app.getStorageHandler();
    }

    /**
     * Cluster tasks cause nothing here. An accepted task triggers reclustering even when it was
     * already known, while the callback hears only of new tasks.
     */
    public final void notifyIfAdded(@NonNull Task task, boolean isNew) {
        if (!task.isCluster()) {
            if (task.isAccepted()) {
                updateClusters();
            }
            if (isNew && callback != null) {
                callback.onTaskAdded(task);
            }
        }
    }

    /**
     * Acts only while the task has no start time: it cancels a shown notification and asks the
     * server to start the task with the given reason.
     */
    public void checkInTask(Task task, int reason) {
        if (task.getStartTime() == 0) {
            NotificationManagerCompat.from(app).cancel(1122);
            apiManagerProvider.getHttpApiManager().start(task.getId(), reason);
        }
    }

    public List<Task> copyTasksFromMemory() {
        return memory.getTasksCopy();
    }

    /**
     * Builds fresh cluster areas from a copy of all tasks and swaps them in only when their
     * waypoint groups differ from the current clusters.
     */
    public final void updateClusters() {
        int size = memory.size();
        if (size == 0) {
            return;
        }
        Configuration config = app.getConfig();
        if (!config.isClusterMode()) {
            return;
        }
        // nothing to group when single tasks are not clustered and there are neither enough tasks nor clusters
        if (!config.getFeatureFlags().shouldClusterSingleTasks() && size < 2 && !memory.hasClusterTasks()) {
            return;
        }
        List<Task> clusters = memory.getClusterTasks();
        LinkedList<ClusterArea> currentAreas = new LinkedList<>();
        for (Task cluster : clusters) {
            currentAreas.add(cluster.getClusterArea());
        }
        ClusterCreator creator;
        // The feature flag picks the clustering implementation; both get a copy of the tasks, not
        // the live list.
        if (config.getFeatureFlags().getUseNewTaskClusterer()) {
            creator = new ClusterFactory(memory.getTasksCopy(), app.getSDKClientInstance());
        } else {
            creator = new TaskClusterer(memory.getTasksCopy(), app.getSDKClientInstance());
        }
        ClusterRuleType ruleType = config.getFeatureFlags().breakClustersByCustomer();
        creator.addSplitRule(new ClusterByCustomerRule(ruleType));
        ClusterResult result = creator.generateClusters();
        Collection<ClusterArea> pickupAreas = result.getPickupClusterAreas();
        Collection<ClusterArea> dropOffAreas = result.getDropOffClusterAreas();
        ArrayList<ClusterArea> newAreas = new ArrayList<>(pickupAreas.size() + dropOffAreas.size());
        newAreas.addAll(pickupAreas);
        newAreas.addAll(dropOffAreas);
        // keep the current clusters when they hold the same way points
        if (newAreas.size() == currentAreas.size()) {
            Set<Collection<Long>> newWayPointSets = toWayPointIdSets(newAreas);
            if (toWayPointIdSets(currentAreas).equals(newWayPointSets)) {
                return;
            }
        }
        // The old cluster tasks are removed before the new ones are added, and their areas are
        // kept by id for the broadcast step.
        List<Task> removedClusters = memory.removeClusterTasks(false);
        HashMap<Long, ClusterArea> removedAreas = new HashMap<>();
        for (Task cluster : removedClusters) {
            removedAreas.put(cluster.getId(), cluster.getClusterArea());
        }
        for (ClusterArea area : newAreas) {
            if (memory.addTask(area.toTask())) {
                memory.notifyOnTaskAdded();
            }
        }
        // Holds the areas of the cluster tasks now in memory; the contains check below relies on
        // ClusterArea equality.
        LinkedHashSet<ClusterArea> remainingAreas = new LinkedHashSet<>();
        for (Task task : memory.getClusterTasks()) {
            if (task.isCluster()) {
                remainingAreas.add(task.getClusterArea());
            }
        }
        // Each removed cluster whose area is not among the new ones gets a "task updated"
        // broadcast with its old id, so listeners can react to its disappearance.
        for (Map.Entry<Long, ClusterArea> entry : removedAreas.entrySet()) {
            if (!remainingAreas.contains(entry.getValue())) {
                LocalBroadcastManager.getInstance(app)
                        .sendBroadcast(new Intent("task updated").putExtra("taskId", entry.getKey()));
            }
        }
        if (callback != null) {
            callback.onTaskListUpdated();
        }
    }

    public void dispose() {
        memory.dispose();
    }

    @Nullable
    public Task getActiveTask() {
        return memory.getActiveTask();
    }

    /**
     * Returns started or checked-in tasks; a null copy gives an empty list.
     */
    @NonNull
    public List<Task> getActiveTasks() {
        List<Task> tasksFromMemory = copyTasksFromMemory();

        if (tasksFromMemory == null) {
            return new LinkedList<>();
        }

        List<Task> taskList = new ArrayList<>(tasksFromMemory);
        List<Task> activeTasks = new ArrayList<>();

        for (Task task : taskList) {
            if (task.isStarted() || task.isCheckedIn()) {
                activeTasks.add(task);
            }
        }

        return activeTasks;
    }

    public Intent getIntent(String intentAction) {
        return new Intent(intentAction);
    }

    public List<Task> getNextOrders() {
        return memory.getNextOrders();
    }

    /**
     * Counts tasks started but not checked in whose last assigned time, parsed from the server
     * string, is strictly earlier than assignedTime.
     */
    public int getNumActiveTasksStartedAndNotCheckIn(long assignedTime) {
        int count = 0;
        for (Task task : copyTasksFromMemory()) {
            if (task.isStartedAndNotCheckedIn() && TimeUtil.getTimeFromServerDateString(task.getLastAssignedTime()) < assignedTime)
                count++;
        }

        return count;
    }

    /**
     * Iterates the live list, so memory.lock is held throughout; cluster and free tasks are not
     * counted.
     */
    public int getNumOfActiveTasks() {
        int counter = 0;
        synchronized (memory.lock) {
            for (Task task : memory.getTaskList()) {
                if (!task.isCluster() && !task.isFree()) {
                    counter++;
                }
            }
        }

        return counter;
    }

    /**
     * Ranks start at 1 and skip null, cluster and free tasks, e.g. sorted [cluster, A, free B, C]
     * gives A=1, C=2.
     */
    public Map<Long, Integer> getOrderOfActiveTasks(@NonNull SortType sortType) {
        Map<Long, Integer> orders = new HashMap<>();
        List<Task> list = memory.getTasksCopy();
        Collections.sort(list, new TaskComparator(sortType, app.getLastLocation()));
        int i = 1;
        for (Task task : list) {
            if (task != null && !task.isCluster() && !task.isFree()) {
                orders.put(task.getId(), i);
                i++;
            }
        }
        return orders;
    }

    public Task getSelectedTask() {
        return memory.getSelectedTask();
    }

    @NonNull
    public LongSparseArray<Long> getStartedTaskIds() {
        return memory.getStartedTaskIds();
    }

    @Nullable()
    public Task getTask(@NonNull Inventory inventory) {
        return getTaskById(inventory.getTaskId());
    }

    public Task getTaskByAttribute(@NonNull SortType sortType, boolean isAscending, boolean isValidTimeToArrival, boolean sortByWeight) {
        return memory.getFirstTaskByAttribute(sortType, isAscending, isValidTimeToArrival, sortByWeight);
    }

    @Nullable()
    public Task getTaskById(long taskId) {
        return memory.getTaskById(taskId);
    }

    @NonNull
    public Collection<Long> getTaskIds() {
        return memory.getTaskIds();
    }

    /**
     * Unlike getOrderOfActiveTasks, indices start at 0 and every task, clusters included, gets
     * one: sorted [cluster, A] gives cluster=0, A=1.
     */
    @NonNull
    public Map<Long, Integer> getTaskIdsWithOrderIndices(@NonNull SortType sortType) {
        Map<Long, Integer> taskIds = new HashMap<>();
        List<Task> taskList = memory.getTasksCopy();
        Collections.sort(taskList, new TaskComparator(sortType, app.getLastLocation()));
        for (int i = 0; i < taskList.size(); i++) {
            taskIds.put(taskList.get(i).getId(), i);
        }
        return taskIds;
    }

    @NonNull
    public List<Task> getTasksByStatus(int... statuses) {
        return memory.getTasksByStatus(statuses);
    }

    @NonNull
    public List<Task> getTasksFromMemory() {
        return memory.getTasksCopy();
    }

    /**
     * Return all tasks outside clusters.
     *
     * @param groupId the cluster group type to filter by
     * @return tasks outside clusters.
     */
    public List<Task> getTasksOutsideCluster(int groupId) {

        // The lock keeps memory stable while the copy is classified and matched against clusters.
        synchronized (memory.lock) {
            List<Task> tasksList = getTasksFromMemory();
            ArrayList<Task> tasksWithoutCluster = new ArrayList<>(tasksList.size());

            ArrayList<Task> clusterTasks = new ArrayList<>(2);
            ArrayList<Task> pendingSearchForClusterTasks = new ArrayList<>(5);
            // Cluster tasks go both to the result and to the list searched below. Other tasks are
            // either placed directly or kept pending until no cluster is found to hold them.
            for (Task w : tasksList) {
                if (w.isCluster()) {
                    tasksWithoutCluster.add(w);
                    clusterTasks.add(w);
                } else if (((groupId == 2) || (groupId == 4)) && w.isInInventoryPickupState()) {

                    // in case of cluster pickup, tasks whose first way point is done stay outside, otherwise they are searched in the clusters
                    if (w.getFirstWayPoint() != null && w.getFirstWayPoint().isDone()) {
                        tasksWithoutCluster.add(w);
                    } else {
                        pendingSearchForClusterTasks.add(w);
                    }
                } else if (((groupId == 3) || (groupId == 4))) {
                    // Only tasks with all but the last waypoint done are looked for in a cluster;
                    // the rest stay outside.
                    if (w.areAllWayPointsExceptTheLastDone()) {
                        pendingSearchForClusterTasks.add(w);
                    } else {
                        tasksWithoutCluster.add(w);
                    }
                } else {
                    // For groupId 1, only tasks with no waypoint done are searched. Any other
                    // unmatched groupId puts every non-cluster task straight into the result.
                    if (groupId == 1 && w.areAllWayPointsNotDone()) {
                        pendingSearchForClusterTasks.add(w);
                    } else {
                        tasksWithoutCluster.add(w);
                    }
                }
            }


            // A pending task is hidden when some cluster contains its first waypoint (pickup
            // cluster) or its last waypoint (other clusters). A task with waypoints 5 and 9 is
            // hidden by a pickup cluster holding 5 but not by a drop-off cluster holding only 5.
            for (Task t : pendingSearchForClusterTasks) {
                boolean taskHasCluster = false;
                for (Task c : clusterTasks) {
                    Waypoint wp;
                    if (c.isPickUp()) {
                        wp = t.getFirstWayPoint();
                    } else {
                        wp = t.getLastWayPoint();
                    }
                    // A missing waypoint is logged and that cluster is skipped; if no other
                    // cluster matches, the task ends up in the result.
                    if (wp == null) {
                        Log.e("TaskManager", "getTasksOutsideCluster: wayPoint is null, is_pickup = " + c.isPickUp() + " task_id = " + t.getId());
                    } else {
                        if (c.getWayPointById(wp.getId()) != null) {
                            taskHasCluster = true;
                            break;
                        }
                    }
                }
                if (!taskHasCluster) {
                    tasksWithoutCluster.add(t);
                }
            }

            return tasksWithoutCluster;
        }
    }

    /**
     * Stops at the first started or checked-in task.
     */
    public boolean hasActiveTask() {
        for (Task task : copyTasksFromMemory()) {
            if (task.isStarted() || task.isCheckedIn()) {
                return true;
            }
        }

        return false;
    }

    public boolean hasStartedTasks() {
        return memory.hasStartedTasks();
    }

    /**
     * Stores the task first, then reclusters only when the task is accepted, done or canceled.
     */
    public void onTaskChanged(@NonNull Task task) {
        if (memory.addTask(task)) {
            memory.notifyOnTaskUpdated(task.getId());
        }

        if (task.isAccepted() || task.isDone() || task.isCanceled()) {
            updateClusters();
        }
    }

    public void pauseTask(@NonNull Task task) {
        apiManagerProvider.getHttpApiManager().pause(task.getId());
    }

    /**
     * The active task is cleared first if it is the one removed. Storage removal, reclustering and
     * the callback run only when memory reports that it actually removed the task.
     */
    public void removeTaskById(long taskId) {
        Task activeTask = getActiveTask();
        if (activeTask != null && activeTask.getId() == taskId) {
            setActiveTask(null);
        }

        if (memory.removeTaskById(taskId)) {
            getStorage().removeTask(taskId);

            updateClusters();

            if (callback != null) {
                callback.onTaskRemoved(taskId);
            }
        }
    }

    /**
     * Updates memory, then saves the choice and refreshes shortcuts through the state manager;
     * null clears all three.
     */
    public void setActiveTask(Task task) {
        memory.setActiveTask(task);
        app.getStateManager().saveActiveTask(task);
        app.getStateManager().updateShortcuts(task);
    }

    public void setSelectedTask(Task task) {
        memory.setSelectedTask(task);
    }

    /**
     * Copies state from the stored task into the incoming waypoint's items. The scanned flag can
     * only be turned on, and the quantity is overwritten when it differs. Incoming unscanned with
     * quantity 2, stored scanned with 1, gives scanned with 1.
     */
    public void syncNewDataWhenAnyScanEnabled(@NonNull Task task, @NonNull Waypoint wp) {
        for (InventoryItem inventoryItem : wp.getInventories()) {
            InventoryItem inventoryItemFromDB = task.getInventoryById(inventoryItem.getId(), wp.getId());
            if (inventoryItemFromDB != null) {
                if (!inventoryItem.wasScanned() && inventoryItemFromDB.wasScanned())
                    inventoryItem.setAsScanned();

                if (inventoryItem.getCurrentQuantity() != inventoryItemFromDB.getCurrentQuantity()) {
                    inventoryItem.setQuantity(inventoryItemFromDB.getCurrentQuantity());
                }
            }
        }
    }

    public boolean taskHadAlert(long taskId, int alertType) {
        return app.getSDKClientInstance().getSdkDbStorage().taskHadAlert(taskId, alertType);
    }

    /**
     * Marks the waypoint paid in every task that contains it, then records the cash in storage,
     * then reports it to the server.
     */
    public void updateCash(long wayPointId, long inventoryId, float amount) {
        for (Task task : memory.getTasksCopy()) if (task.getWayPointById(wayPointId) != null) memory.setWaypointPaid(task.getId(), wayPointId);
        getStorage().updateCashCollected(wayPointId, inventoryId);
        apiManagerProvider.getHttpApiManager().collectCash(wayPointId, inventoryId, amount);
    }

    /**
     * Acts only for a known, allowed task whose status differs; memory is updated through
     * onTaskChanged, which may recluster, before storage is written.
     */
    public void updateTaskIfExist(long taskId, int taskStatus) {
        Task task = memory.getTaskById(taskId);

        if (task != null && app.getConfig().isAllowed(task) && task.getStatus() != taskStatus) {
            task.setStatus(taskStatus);
            onTaskChanged(task);
            getStorage().updateTaskStatus(taskId, taskStatus);
        }
    }
}
