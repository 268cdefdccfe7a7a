/*
 * Sends a driver's comment about a waypoint's address, together with the extended address of that
 * waypoint as held in memory. The call goes to ApiManager on the caller's thread.
 */
package evlaria.contents;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.connection.http.api.ApiManager;
import evlaria.logging.BringgLog;
import evlaria.models.configuration.TaskActionItem;
import evlaria.models.tasks.Waypoint;
import evlaria.providers.TaskProvider;

/** Sends the driver's comment on a waypoint's address, with the address the driver saw. */
public class CommentAddressApiProvider {
    private static final String TAG = "CommentAddressApiProvider";

    @NonNull
    private final ApiManager apiManager;
    @NonNull
    private final TaskProvider taskProvider;

    public CommentAddressApiProvider(@NonNull ApiManager apiManager, @NonNull TaskProvider taskProvider,
                                     @NonNull Object taskActionsProvider) {
        this.apiManager = apiManager;
        this.taskProvider = taskProvider;
    }

    public void sendComment(long taskId, long waypointId, @Nullable TaskActionItem actionItem, @NonNull String adminComment) {
        Waypoint waypoint = taskProvider.getWayPoint(taskId, waypointId);
        // A waypoint missing from memory is only logged; the comment is still sent, with a null
        // address.
        if (waypoint == null) {
            BringgLog.warn(TAG, "commenting on the address of a waypoint not in memory, taskId=" + taskId
                    + ", waypointId=" + waypointId);
        }
        // A missing action item is sent as id 0.
        apiManager.sendAddressComment(taskId, waypointId, actionItem == null ? 0 : actionItem.getId(),
                waypoint == null ? null : waypoint.getExtendedAddress(), adminComment);
    }
}
