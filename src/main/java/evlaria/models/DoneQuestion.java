/*
 * Records which question was answered for which inventory item at which waypoint, as an immutable,
 * serializable value. Equality and hashing use all three ids, so the same answer recorded twice
 * collapses to one entry in a set or map.
 */
package evlaria.models;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Objects;

/**
 * A question (or action) answered at a waypoint, for one inventory item or (id 0) the waypoint
 * itself.
 */
public class DoneQuestion implements Serializable {

    private final long questionId;
    private final long taskInventoryId;
    /**
     * Has no getter; it only takes part in equals, hashCode and toString, so the same question and
     * item at two waypoints stay distinct.
     */
    private final long wayPointId;

    public DoneQuestion(long questionId, long taskInventoryId, long wayPointId) {
        this.questionId = questionId;
        this.taskInventoryId = taskInventoryId;
        this.wayPointId = wayPointId;
    }

    public long getQuestionId() {
        return questionId;
    }

    public long getTaskInventoryId() {
        return taskInventoryId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DoneQuestion that = (DoneQuestion) o;
        return questionId == that.questionId && taskInventoryId == that.taskInventoryId
                && wayPointId == that.wayPointId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(questionId, taskInventoryId, wayPointId);
    }

    @NonNull
    @Override
    public String toString() {
        return "DoneQuestion{questionId=" + questionId + ", taskInventoryId=" + taskInventoryId
                + ", wayPointId=" + wayPointId + '}';
    }
}
