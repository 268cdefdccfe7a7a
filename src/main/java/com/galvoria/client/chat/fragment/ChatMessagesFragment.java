/*
 * Shows one conversation's messages in a list and sends what the driver types. The values given to
 * newInstance travel in the argument bundle and are read back through requireArguments.
 * onViewCreated finds the views and builds the adapter. It then attaches two observers, one to the
 * SDK client's chat data and one to its shift state, both tied to the view's lifecycle.
 * onMessagesChanged wraps the messages, replaces the list and scrolls to the newest one. When any
 * message is unread it asks the chat store to mark the conversation as read. sendTypedMessage
 * hands the trimmed input to the same store, and both methods return early while chatStore is
 * null.
 */
package com.galvoria.client.chat.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvoria.client.R;
import com.galvoria.client.chat.models.ChatMessageWrapper;
import com.galvoria.client.controllers.BringgApp;

import app.chat.ui.ChatStateObserver;
import app.chat.ui.UiUpdateObserver;
import app.chat.ui.MessageRetrySender;

import evlaria.BringgSDKClient;
import evlaria.chat.interfaces.ChatDataStore;
import evlaria.chat.models.ChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one conversation with the input to write more. The input shows only on shift;
 * the messages on screen are marked as read.
 */
public class ChatMessagesFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance, which writes them, and by getConversationId and
     * onViewCreated, which read them back.
     */
    public static final String ARG_CONVERSATION_ID = "conversation_id";
    public static final String ARG_TASK_ID = "taskId";
    public static final String ARG_SHOW_TITLE = "show_title";
    public static final String ARG_TITLE = "title";
    public static final String ARG_FROM_TASK = "from_task";

    /**
     * While this is null, onMessagesChanged still shows the list but marks nothing as read, and
     * sendTypedMessage drops the input.
     */
    @Nullable
    public ChatDataStore chatStore;
    /**
     * Assigned in onViewCreated and null before it; onMessagesChanged checks adapter to skip calls
     * that arrive before the view exists.
     */
    public ChatMessagesAdapter adapter;
    public View inputView;
    public TextView notificationView;
    public RecyclerView messagesView;
    public EditText messageInput;

    /**
     * The values go into the argument bundle rather than fields, so they survive when the system
     * recreates the fragment through its no-argument constructor. A null title is stored as it is.
     */
    @NonNull
    public static ChatMessagesFragment newInstance(long conversationId, long taskId, boolean showTitle,
                                                   @Nullable String title, boolean fromTask) {
        Bundle args = new Bundle();
        args.putLong(ARG_CONVERSATION_ID, conversationId);
        args.putLong(ARG_TASK_ID, taskId);
        args.putBoolean(ARG_SHOW_TITLE, showTitle);
        args.putString(ARG_TITLE, title);
        args.putBoolean(ARG_FROM_TASK, fromTask);
        ChatMessagesFragment fragment = new ChatMessagesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * requireArguments throws if the fragment has no arguments; a missing key reads as 0.
     */
    public long getConversationId() {
        return requireArguments().getLong(ARG_CONVERSATION_ID);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_messages, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast assumes the application is BringgApp and fails with a ClassCastException
        // otherwise.
        BringgSDKClient sdkClient = ((BringgApp) requireActivity().getApplication()).getSDKClientInstance();
        inputView = view.findViewById(R.id.chatInput);
        notificationView = view.findViewById(R.id.chatNotification);
        messageInput = view.findViewById(R.id.messageInput);
        messagesView = view.findViewById(R.id.messagesList);
        messagesView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter gets the logged-in user's id and a retry sender bound to this fragment.
        adapter = new ChatMessagesAdapter(sdkClient.loginSupervisor.getUserId(), new MessageRetrySender(this));
        messagesView.setAdapter(adapter);
        view.findViewById(R.id.sendButton).setOnClickListener(v -> sendTypedMessage());
        if (requireArguments().getBoolean(ARG_SHOW_TITLE)) {
            requireActivity().setTitle(requireArguments().getString(ARG_TITLE));
        }
        // Observing with the view lifecycle owner stops both observers when the view is destroyed,
        // so no callback reaches views that are gone.
        sdkClient.chatLiveData().observe(getViewLifecycleOwner(), new ChatStateObserver(this));
        sdkClient.isShiftActive().observe(getViewLifecycleOwner(), new UiUpdateObserver(this));
    }

    /** Shows the conversation's messages and marks the unread ones as read. */
    public void onMessagesChanged(@Nullable List<ChatMessage> messages) {
        // A null list, or a call made before onViewCreated has built the adapter, is ignored.
        if (messages == null || adapter == null) {
            return;
        }
        List<ChatMessageWrapper> wrapped = new ArrayList<>();
        boolean unread = false;
        for (ChatMessage message : messages) {
            wrapped.add(new ChatMessageWrapper(message));
            // Any single unread message is enough: read, unread, read gives true.
            unread |= !message.isRead();
        }
        adapter.setItems(wrapped);
        // For an empty list, size minus one is -1, which is clamped to position 0.
        messagesView.scrollToPosition(Math.max(0, wrapped.size() - 1));
        if (unread && chatStore != null) {
            // Marking is done once for the whole conversation, not once per message, and only when
            // something was unread.
            chatStore.markAsRead(getConversationId());
        }
    }

    public void sendTypedMessage() {
        // Trimming turns "  hi " into "hi", while whitespace-only input becomes empty and is not
        // sent.
        String text = messageInput.getText().toString().trim();
        if (TextUtils.isEmpty(text) || chatStore == null) {
            return;
        }
        chatStore.sendMessage(new ChatMessage(getConversationId(), text));
        // The input is cleared only after the message has been handed to the store. When nothing
        // was sent, the text stays in the field.
        messageInput.setText(null);
    }
}
