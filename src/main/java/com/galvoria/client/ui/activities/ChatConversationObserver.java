/*
 * Waits for the result of creating a task's chat conversation and reacts to its two terminal
 * states: success opens the conversation's messages screen inside the task activity, and failure
 * shows an error toast. In both states onChanged first detaches the observer through
 * stopObservingChat, which removes it from the chat store's conversation data for the activity's
 * task id. Any other state, or a null value, leaves the observer attached.
 */
package com.galvoria.client.ui.activities;

import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.galvoria.client.R;
import com.galvoria.client.chat.data.ChatDataLoaderUtil;
import com.galvoria.client.chat.fragment.ChatMessagesFragment;
import com.galvoria.client.util.ui.toasts.ToastUtil;

import evlaria.chat.interfaces.ChatDataStore;
import evlaria.chat.models.ChatConversation;
import evlaria.chat.result_receivers.ConversationResult;
import evlaria.logging.BringgLog;

public class ChatConversationObserver implements Observer {

    public final TaskActivity activity;
    public final ChatDataStore chatStore;

    public ChatConversationObserver(TaskActivity activity, ChatDataStore chatStore) {
        this.activity = activity;
        this.chatStore = chatStore;
    }

    /**
     * Removes this observer only when the SDK client's chat live data currently holds a value;
     * while it holds null, the observer stays attached and keeps receiving results.
     */
    public final void stopObservingChat() {
        if (activity.getApp().getSDKClientInstance().chatLiveData().getValue() != null) {
            chatStore.taskConversation(activity.taskId).removeObserver(this);
        }
    }

    @Override
    public void onChanged(Object o) {
        // The raw Observer type delivers Object, so the value is cast. States other than CREATED
        // and FAILED_TO_CREATE match no case and have no effect.
        ConversationResult result = (ConversationResult) o;
        if (result != null) {
            switch (result.getState()) {
                case CREATED:

                    // Detaching happens before the finishing check, so a result that arrives after
                    // the activity finished still stops further callbacks.
                    stopObservingChat();

                    ChatConversation conversation = result.getConversation();

                    if (activity.isActivityFinishing()) {
                        BringgLog.error("TaskActivity",
                                "trying to show task conversation after task activity finished, ignoring conversation="
                                        + conversation);
                        break;
                    }
                    // Swaps the messages fragment into the main container and adds the transaction
                    // to the back stack under the same tag, so Back returns to the previous
                    // screen. The conversation name is resolved through the SDK task provider.
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(activity.getMainContainerViewId(),
                                    ChatMessagesFragment.newInstance(conversation.getId(), activity.taskId, true,
                                            ChatDataLoaderUtil.getConversationName(conversation,
                                                    activity.getApp().getSDKClientInstance().getTaskProvider()), true),
                                    "messages_fragment")
                            .addToBackStack("messages_fragment").commit();
                    // Rebuilds the options menu so it matches the newly shown fragment.
                    activity.invalidateOptionsMenu();

                    break;

                case FAILED_TO_CREATE:
                    stopObservingChat();
                    ToastUtil.showToast(activity.getApp(), R.string.open_task_chat_conversation_error_message, Toast.LENGTH_LONG);
                    break;
            }
        }
    }

}
