/*
 * Shows the conversation list: onViewCreated builds a RecyclerView with a chatkit dialogs adapter
 * and observes the SDK's chat data for the view's lifetime through ConversationsObserver. wrap
 * turns conversations into named wrappers of the type the adapter holds, with names from
 * ChatDataLoaderUtil. A tap goes back to ChatActivity, which opens that conversation's messages.
 */
package com.galvoria.client.chat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvoria.client.R;
import com.galvoria.client.chat.activity.ChatActivity;
import com.galvoria.client.chat.data.ChatDataLoaderUtil;
import com.galvoria.client.chat.models.ChatConversationWrapper;
import com.galvoria.client.controllers.BringgApp;
import com.stfalcon.chatkit.dialogs.DialogsListAdapter;

import app.chat.ui.ConversationViewHolder;
import app.chat.ui.ConversationsObserver;

import evlaria.BringgSDKClient;
import evlaria.chat.interfaces.ChatDataStore;
import evlaria.chat.models.ChatConversation;
import evlaria.providers.TaskProvider;

import java.util.ArrayList;
import java.util.List;

/** The driver's conversations, newest first; a tap opens one. */
public class ChatConversationsFragment extends Fragment {
    @Nullable
    public ChatDataStore chatStore;
    public View progressBar;
    public DialogsListAdapter<ChatConversationWrapper> adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_conversations, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The SDK client comes from the application object, so the application must be a BringgApp
        // or the cast fails.
        BringgSDKClient sdkClient = ((BringgApp) requireActivity().getApplication()).getSDKClientInstance();
        progressBar = view.findViewById(R.id.conversationsProgress);
        RecyclerView list = view.findViewById(R.id.conversationsList);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new DialogsListAdapter<>(R.layout.item_chat_conversation, ConversationViewHolder.class);
        // The dialog name is passed on as the title of the opened conversation.
        adapter.setOnDialogClickListener(dialog ->
                ((ChatActivity) requireActivity()).openConversation(dialog.getConversation().getId(),
                        dialog.getConversation().getTaskId(), dialog.getDialogName()));
        list.setAdapter(adapter);
        // Observing with the view's lifecycle owner stops updates when the view is destroyed and
        // avoids a second observer when the view is rebuilt while the fragment lives.
        sdkClient.chatLiveData().observe(getViewLifecycleOwner(), new ConversationsObserver(this, sdkClient, 0));
    }

    @NonNull
    public List<ChatConversationWrapper> wrap(@NonNull List<ChatConversation> conversations, @NonNull TaskProvider taskProvider) {
        List<ChatConversationWrapper> wrapped = new ArrayList<>();
        for (ChatConversation conversation : conversations) {
            wrapped.add(new ChatConversationWrapper(conversation, ChatDataLoaderUtil.getConversationName(conversation, taskProvider)));
        }
        return wrapped;
    }
}
