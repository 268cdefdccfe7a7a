/*
 * Describes one waypoint action being submitted: the task, waypoint and inventory ids, the
 * configured action item, and the note, sharing and flow details that go with it. The constructor
 * copies the question list. forWaypoint builds a copy aimed at another task and waypoint, so each
 * member of a cluster gets its own object.
 */
package evlaria.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.models.configuration.TaskActionItem;

import java.util.ArrayList;
import java.util.List;

/** The action the driver does at a waypoint: where it belongs and what it carries. */
public class ActionData {
    public final long taskId;
    public final long wayPointId;
    public final long taskInventoryId;
    @NonNull
    public final TaskActionItem actionItem;
    @Nullable
    public final String formGroupUUID;
    @Nullable
    public final String flowUUID;
    public final boolean shareWithCustomer;
    @Nullable
    public final String note;
    /**
     * Set only through the full constructor; the short constructor gives false and an empty
     * question list.
     */
    public final boolean cancelFlow;
    /** The answers of the action's questions not yet marked done. */
    @NonNull
    public final List<QuestionResult> questionsResults;

    public ActionData(long taskId, long wayPointId, long taskInventoryId, @NonNull TaskActionItem actionItem,
                      @Nullable String formGroupUUID, @Nullable String flowUUID, boolean shareWithCustomer,
                      @Nullable String note) {
        this(taskId, wayPointId, taskInventoryId, actionItem, formGroupUUID, flowUUID, shareWithCustomer, note,
                false, new ArrayList<>());
    }

    public ActionData(long taskId, long wayPointId, long taskInventoryId, @NonNull TaskActionItem actionItem,
                      @Nullable String formGroupUUID, @Nullable String flowUUID, boolean shareWithCustomer,
                      @Nullable String note, boolean cancelFlow, @NonNull List<QuestionResult> questionsResults) {
        this.taskId = taskId;
        this.wayPointId = wayPointId;
        this.taskInventoryId = taskInventoryId;
        this.actionItem = actionItem;
        this.formGroupUUID = formGroupUUID;
        this.flowUUID = flowUUID;
        this.shareWithCustomer = shareWithCustomer;
        this.note = note;
        this.cancelFlow = cancelFlow;
        // The list is copied, so later changes to the caller's list don't reach this object.
        this.questionsResults = new ArrayList<>(questionsResults);
    }

    /** The same action done at one waypoint of a cluster. */
    @NonNull
    public ActionData forWaypoint(long taskId, long wayPointId) {
        // Keeps everything except the two ids. The constructor copies the question list again, so
        // the copy and the original don't share it.
        return new ActionData(taskId, wayPointId, taskInventoryId, actionItem, formGroupUUID, flowUUID,
                shareWithCustomer, note, cancelFlow, questionsResults);
    }

    public boolean isCancelFlow() {
        return cancelFlow;
    }

    @NonNull
    public List<QuestionResult> getQuestionsResults() {
        // Returns the internal list itself, so changes made through it are seen by this object and
        // by any forWaypoint copies made afterwards.
        return questionsResults;
    }

    public long getTaskId() {
        return taskId;
    }

    public long getWayPointId() {
        return wayPointId;
    }

    public long getTaskInventoryId() {
        return taskInventoryId;
    }

    @NonNull
    public TaskActionItem getActionItem() {
        return actionItem;
    }

    public long getActionId() {
        // Derived from the action item on each call rather than stored.
        return actionItem.getId();
    }

    @Nullable
    public String getFormGroupUUID() {
        return formGroupUUID;
    }

    @Nullable
    public String getFlowUUID() {
        return flowUUID;
    }

    public boolean getShareWithCustomer() {
        return shareWithCustomer;
    }

    @Nullable
    public String getNote() {
        return note;
    }

    @NonNull
    @Override
    public String toString() {
        // The note, the UUIDs and the share flag are left out of the text.
        return "ActionData{taskId=" + taskId + ", wayPointId=" + wayPointId + ", taskInventoryId=" + taskInventoryId
                + ", actionId=" + getActionId() + ", cancelFlow=" + cancelFlow + ", questions=" + questionsResults + '}';
    }
}
