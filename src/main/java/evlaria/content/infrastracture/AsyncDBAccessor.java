package evlaria.content.infrastracture;

import evlaria.actions.ActionData;
import evlaria.models.NoteData;

/**
 * Task writes to the SDK database, done off the caller's thread in the order they were asked for.
 */
public interface AsyncDBAccessor {

    void addTaskAlert(long taskId, int alertType, long timeStamp);

    void removeTask(long taskId);

    void updateCashCollected(long wayPointId, long inventoryId);

    void updateTaskStatus(long taskId, int taskStatus);

    void storeNote(NoteData note, long taskId, long wayPointId);

    void removeNote(long taskId, long wayPointId, long noteId);

    void markActionAsDone(ActionData actionData);

    void markQuestionAsDone(ActionData actionData);

    /** Drops the writes not yet done. */
    void stopAll();
}
