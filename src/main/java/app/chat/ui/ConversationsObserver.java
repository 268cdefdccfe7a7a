/*
 * Drives the conversations screen in two stages. The kind-0 observer watches the chat store, and
 * each non-null store it receives gets a new kind-1 observer on its conversations, tied to the
 * fragment's view lifecycle. A null store clears the fragment's store, logs an error and closes
 * the activity. Each conversations list hides the progress bar and replaces the adapter's items
 * with the list wrapped against the SDK client's task provider.
 */
package app.chat.ui;

import android.view.View;

import androidx.lifecycle.Observer;

import com.galvoria.client.chat.fragment.ChatConversationsFragment;
import com.galvoria.client.logging.ActionMonitor;
import com.galvoria.client.util.ext.FragmentExtensions;

import evlaria.BringgSDKClient;
import evlaria.chat.interfaces.ChatDataStore;

import java.util.List;

public final class ConversationsObserver implements Observer {

    // 0 observes the chat store, anything else observes its conversations
    public final int kind;
    public final ChatConversationsFragment fragment;
    public final BringgSDKClient sdkClient;

    public ConversationsObserver(ChatConversationsFragment fragment, BringgSDKClient sdkClient, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.sdkClient = sdkClient;
    }

    @Override
    public void onChanged(Object o) {
        switch (this.kind) {
            case 0: {
                final ChatDataStore store = (ChatDataStore) o;
                if (store == null) {
                    fragment.chatStore = null;
                    ActionMonitor.getInstance().onError("ConversationsFragment", "chat destroyed");
                    FragmentExtensions.finishActivity(fragment);
                } else {
                    fragment.chatStore = store;
                    // A new observer is registered for each store value, reusing the same fragment
                    // and client, and lives as long as the fragment's view.
                    store.conversations().observe(fragment.getViewLifecycleOwner(), new ConversationsObserver(fragment, sdkClient, 1));
                }
                break;
            } default: {
                List conversations = (List) o;

                // hide progress anyway
                if (fragment.progressBar != null) {
                    // Hidden for every list, including an empty one, so an empty result still ends
                    // the loading state.
                    fragment.progressBar.setVisibility(View.GONE);
                }

                // show retrieved data
                fragment.adapter.setItems(fragment.wrap(conversations, sdkClient.getTaskProvider()));
                break;
            }
        }
    }

}
