/*
 * Hosts the chat screens in one container: the conversations list is placed first, and a
 * conversation's messages replace it on the back stack. A launch with the open-conversation action
 * puts the named conversation straight over the list.
 */
package com.galvoria.client.chat.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.galvoria.client.R;
import com.galvoria.client.chat.fragment.ChatConversationsFragment;
import com.galvoria.client.chat.fragment.ChatMessagesFragment;
import com.galvoria.client.ui.activities.BaseActivity;

/**
 * The chat: the conversations list, or one conversation when opened with "open_conversation" (from
 * a chat notification) or from the list.
 */
public class ChatActivity extends BaseActivity {
    public static final String ACTION_OPEN_CONVERSATION = "open_conversation";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        setTitle(R.string.chat_title);
        // After a re-creation the fragment manager brings back the fragments itself; adding them
        // again would replace the restored ones.
        if (savedInstanceState != null) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.chatContainer, new ChatConversationsFragment(), "conversations_fragment")
                .commit();
        Intent intent = getIntent();
        if (ACTION_OPEN_CONVERSATION.equals(intent.getAction())) {
            // Missing extras come through as 0 for the ids and null for the title.
            openConversation(intent.getLongExtra("conversation_id", 0), intent.getLongExtra("taskId", 0),
                    intent.getStringExtra("title"));
        }
    }

    public void openConversation(long conversationId, long taskId, @Nullable String title) {
        // Adding to the back stack makes Back return to the list instead of leaving the activity.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.chatContainer, ChatMessagesFragment.newInstance(conversationId, taskId, true, title, false),
                        "messages_fragment")
                .addToBackStack("messages_fragment")
                .commit();
    }
}
