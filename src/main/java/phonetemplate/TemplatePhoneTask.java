/*
 * A Runnable that builds a customer phone number from a template by putting the numeric task and
 * waypoint ids in place of the placeholders. It logs the number and hands it, with punctuation
 * replaced, straight to the callback on the same thread, without any server call.
 */
package phonetemplate;

import androidx.annotation.NonNull;

import evlaria.content.ResultCallback;
import evlaria.logging.BringgLog;
import evlaria.providers.CustomerPhoneProvider;

/**
 * Fills the configured customer phone template with the task and waypoint ids ("{task_id}",
 * "{way_point_id}") and hands the number to the callback.
 */
public final class TemplatePhoneTask implements Runnable {
    public static final String TASK_ID = "{task_id}";
    public static final String WAY_POINT_ID = "{way_point_id}";

    @NonNull
    public final CustomerPhoneProvider provider;
    @NonNull
    public final String template;
    public final long taskId;
    public final long waypointId;
    @NonNull
    public final ResultCallback<String> callback;

    public TemplatePhoneTask(@NonNull CustomerPhoneProvider provider, @NonNull String template, long taskId,
                             long waypointId, @NonNull ResultCallback<String> callback) {
        this.provider = provider;
        this.template = template;
        this.taskId = taskId;
        this.waypointId = waypointId;
        this.callback = callback;
    }

    @Override
    public void run() {
        // String.replace swaps every occurrence. Example: template "100{task_id}*{way_point_id}"
        // with taskId 42 and waypointId 7 gives "10042*7" before punctuation replacement. A
        // template without placeholders passes through unchanged.
        String phone = template
                .replace(TASK_ID, String.valueOf(taskId))
                .replace(WAY_POINT_ID, String.valueOf(waypointId));
        BringgLog.info("TemplatePhoneTask", "template phone=" + phone + ", taskId=" + taskId + ", waypointId=" + waypointId);
        callback.onResult(provider.replacePunctuations(phone));
    }
}
