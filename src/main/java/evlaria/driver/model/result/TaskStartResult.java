package evlaria.driver.model.result;

/** Why the SDK did not start a task. */
public final class TaskStartResult {
    private TaskStartResult() {
    }

    public enum ErrorCode {
        /** The task is scheduled for a later day. */
        TASK_IS_FUTURE,
        /** The server refused the start or was not reached. */
        REQUEST_FAILED
    }
}
