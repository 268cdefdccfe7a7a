/*
 * Reacts to three kinds of observed values, with the constructor choosing the kind code and the
 * receiver. For the chat fragment it installs the current chat store and starts observing that
 * store's messages through ChatEventObserver. For an activity it shows or hides a no-internet
 * banner, and for the connection manager it passes connectivity on. A null chat store ends the
 * chat screen and clears the store that MessageRetrySender later reads.
 */
package app.chat.ui;

import android.view.View;

import androidx.lifecycle.Observer;

import com.galvoria.client.R;
import com.galvoria.client.chat.fragment.ChatMessagesFragment;
import com.galvoria.client.logging.ActionMonitor;
import com.galvoria.client.ui.activities.BaseActivity;
import com.galvoria.client.util.ext.FragmentExtensions;

import evlaria.chat.interfaces.ChatDataStore;
import evlaria.connection.http.api.NetworkConnectionManager;

public final class ChatStateObserver implements Observer {

    public final int kind;
    public final Object target;

    public ChatStateObserver(ChatMessagesFragment fragment) {
        // chat
        this.kind = 0;
        this.target = fragment;
    }

    public ChatStateObserver(BaseActivity activity) {
        // connection state
        this.kind = 1;
        this.target = activity;
    }

    public ChatStateObserver(NetworkConnectionManager manager) {
        // connectivity state
        this.kind = 2;
        this.target = manager;
    }

    @Override
    public void onChanged(final Object o) {
        switch (this.kind) {
            case 0: {
                final ChatMessagesFragment fragment = (ChatMessagesFragment) this.target;
                final ChatDataStore chat = (ChatDataStore) o;
                // checking chat object change - if it was destroyed we should finish fragment
                if (chat == null) {
                    // Cleared before the screen is finished, so a later retry through
                    // MessageRetrySender finds null and sends nothing.
                    fragment.chatStore = null;
                    ActionMonitor.getInstance().onError("ChatMessagesFragment", "chat destroyed");
                    FragmentExtensions.finishActivity(fragment);
                } else {
                    fragment.chatStore = chat;
                    // Observed for the view's lifetime, as the chat store is: a view made again
                    // observes anew, and the observer of the view that went goes with it.
                    chat.messages(fragment.getConversationId()).observe(fragment.getViewLifecycleOwner(), new ChatEventObserver(fragment));
                }
                break;
            } case 1: {
                final BaseActivity activity = (BaseActivity) this.target;
                final Boolean connected = (Boolean) o;
                // Leaves the banner unchanged when the activity has no banner view or the value is
                // null; true hides it, and false shows it with the no-internet text.
                if (activity.topNotificationView != null && connected != null) {
                    if (connected) {
                        activity.topNotificationView.setVisibility(View.GONE);
                    } else {
                        activity.topNotificationView.setVisibility(View.VISIBLE);
                        activity.topNotificationView.setText(R.string.no_internet_connection);
                    }
                }
                break;
            } default: {
                final NetworkConnectionManager manager = (NetworkConnectionManager) this.target;
                // Passes the value on without checking it, so a null Boolean reaches the manager
                // as null.
                manager.onConnectivityChanged((Boolean) o);
                break;
            }
        }
    }
}
