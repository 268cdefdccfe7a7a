/*
 * A Runnable that fetches the masked customer phone for a waypoint, by task id and waypoint id,
 * from the provider's masked-phone source. It logs the number, then hands it with punctuation
 * replaced to a MultiStepResultCallback wrapping the caller's callback.
 */
package phonemasking;

import androidx.annotation.NonNull;

import com.galvoria.client.ui.activities.MultiStepResultCallback;

import evlaria.content.ResultCallback;
import evlaria.logging.BringgLog;
import evlaria.models.tasks.Waypoint;
import evlaria.providers.CustomerPhoneProvider;

/**
 * Asks the server for the waypoint's masked customer phone (network thread) and hands it to the
 * callback on the main thread.
 */
public final class MaskedPhoneTask implements Runnable {
    @NonNull
    public final CustomerPhoneProvider provider;
    @NonNull
    public final Waypoint waypoint;
    @NonNull
    public final ResultCallback<String> callback;

    public MaskedPhoneTask(@NonNull CustomerPhoneProvider provider, @NonNull Waypoint waypoint,
                           @NonNull ResultCallback<String> callback) {
        this.provider = provider;
        this.waypoint = waypoint;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The fetch happens on whatever thread runs this task, so the executor chosen decides
        // where the request blocks.
        final String phone = provider.maskedPhoneProvider.getMaskedPhoneNumber(waypoint.getTaskId(), waypoint.getId());
        BringgLog.info("MaskedPhoneTask", "masked phone=" + phone + ", taskId=" + waypoint.getTaskId()
                + ", waypointId=" + waypoint.getId());
        new MultiStepResultCallback(provider, callback).onResult(provider.replacePunctuations(phone));
    }
}
