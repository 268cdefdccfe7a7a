/*
 * Applies three kinds of observed values to the UI, chosen by constructor. Shift state toggles the
 * chat input and a start-shift notice. A map of free tasks goes either to the free-task fragment
 * or to the batch-accept view model, and a map of canceled tasks goes to the inventory activity
 * with its task id. The kind code and target come together from one constructor, and onChanged
 * casts target back by that code.
 */
package app.chat.ui;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.Observer;

import com.galvoria.client.R;
import com.galvoria.client.chat.fragment.ChatMessagesFragment;
import com.galvoria.client.content.res.BringgResources;
import com.galvoria.client.ui.activities.TaskListActivity;
import com.galvoria.client.ui.activities.UpdateInventoryActivity;
import com.galvoria.client.ui.fragments.FreeTaskFragment;
import com.galvoria.client.util.ui.ColorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public final class UiUpdateObserver implements Observer {

    public final int kind;
    public final Object target;

    public UiUpdateObserver(ChatMessagesFragment fragment) {
        // chat state
        this.kind = 0;
        this.target = fragment;
    }

    public UiUpdateObserver(TaskListActivity activity) {
        // free tasks
        this.kind = 1;
        this.target = activity;
    }

    public UiUpdateObserver(UpdateInventoryActivity activity) {
        // canceled tasks
        this.kind = 2;
        this.target = activity;
    }

    @Override
    public void onChanged(final Object o) {
        switch (this.kind) {
            case 0: {
                final ChatMessagesFragment fragment = (ChatMessagesFragment) this.target;
                final Boolean onShift = (Boolean) o;
                // On shift the input shows and the notice hides; off shift the input hides and the
                // notice shows.
                if (onShift) {
                    fragment.inputView.setVisibility(View.VISIBLE);
                } else {
                    fragment.inputView.setVisibility(View.GONE);
                }
                if (onShift) {
                    fragment.notificationView.setVisibility(View.GONE);
                } else {
                    final Context context = fragment.getContext();
                    // The notice is filled in and shown only while the fragment has a context;
                    // without one it keeps its previous text and visibility.
                    if (context != null) {
                        final String text = BringgResources.INSTANCE.getString(R.string.chat_start_shift_notification);
                        final int color = ColorUtils.getColor(context, R.color.chat_notification_start_shift_color);
                        fragment.notificationView.setText(text);
                        fragment.notificationView.setBackgroundColor(color);
                        fragment.notificationView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            } case 1: {
                final TaskListActivity activity = (TaskListActivity) this.target;
                final Map freeTasks = (Map) o;
                // An empty map is still passed to the fragment, as an empty map, rather than
                // skipped.
                if (freeTasks.isEmpty()) {
                    FreeTaskFragment.Companion.onFreeTasksChanged(activity.getSupportFragmentManager(), Collections.emptyMap());
                } else if (freeTasks.size() != 1 && activity.getConfigProvider().getConfiguration().isBatchAcceptNotifications()) {
                    // The map's values are copied into a new list, so the view model receives a
                    // list of its own rather than the map's values view.
                    activity.massAcceptViewModel.getTasks().postValue(new ArrayList(freeTasks.values()));
                } else {
                    FreeTaskFragment.Companion.onFreeTasksChanged(activity.getSupportFragmentManager(), freeTasks);
                }
                break;
            } default: {
                final UpdateInventoryActivity activity = (UpdateInventoryActivity) this.target;
                final Map tasks = (Map) o;
                // task_id is read from the activity each time a new map arrives.
                activity.onCanceledTasksChanged(activity.task_id, tasks);
                break;
            }
        }
    }
}
