/*
 * Posts a maximum-priority notification once a long process is reported done, and the notification
 * opens the task list with the process ID attached. The IDs of processes already announced are
 * kept in a set on this instance, so repeated progress updates for the same process post nothing
 * more. onReceive does nothing.
 */
package app.callbacks2;

import android.content.Context;
import android.content.Intent;

import androidx.collection.ArraySet;
import androidx.core.app.NotificationCompat;

import com.galvoria.client.R;
import com.galvoria.client.content.res.BringgResources;
import com.galvoria.client.ui.activities.TaskListActivity;
import com.galvoria.client.util.NotificationUtil;

import evlaria.connection.http.models.WrappedResponse;
import evlaria.connection.long_process_request.LongProcessResponse;
import evlaria.connection.long_process_request.LongProcessResponseCallback;

/**
 * Shows a notification once for each long process that is done.
 */
public class LongProcessNotifier implements LongProcessResponseCallback {
    public final Context context;
    /**
     * Nothing here removes IDs, so the set grows with each finished process for the life of this
     * notifier.
     */
    public ArraySet<String> processedIds = new ArraySet<>();

    public LongProcessNotifier(Context context) {
        this.context = context;
    }

    @Override
    public void onProgressUpdate(LongProcessResponse response) {
        if (response.state == LongProcessResponse.STATE_DONE && !processedIds.contains(response.id)) {
            processedIds.add(response.id);
            // The notification ID is the process ID's hash code, so each process gets its own
            // notification; two different IDs with the same hash would share one.
            NotificationUtil.notify(context,
                    BringgResources.INSTANCE.getString(R.string.long_process_done),
                    new Intent(context, TaskListActivity.class)
                            .setAction("long_process_done")
                            .putExtra("EXTRA_CANCELABLE", false)
                            .putExtra("EXTRA_LONG_PROCESS_REQUEST_ID", response.id),
                    response.id.hashCode(),
                    NotificationCompat.PRIORITY_MAX);
        }
    }

    @Override
    public void onReceive(WrappedResponse response) {
    }
}
