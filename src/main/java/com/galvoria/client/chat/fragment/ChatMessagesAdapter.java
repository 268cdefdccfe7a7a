/*
 * Feeds a RecyclerView with chat messages: setItems replaces the whole list, update swaps one
 * message found by id, and the view type comes from comparing each message's author with the
 * driver's own user id. Outgoing rows are bound by OutgoingTextMessageViewHolder, which gets the
 * retry executor for failed sends; incoming rows are filled here.
 */
package com.galvoria.client.chat.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvoria.client.R;
import com.galvoria.client.chat.models.ChatMessageWrapper;

import evlaria.chat.models.ChatUser;

import java.util.ArrayList;
import java.util.List;

/** The messages of a conversation, oldest first: the driver's own rows and the others' rows. */
public class ChatMessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_INCOMING = 0;
    public static final int TYPE_OUTGOING = 1;

    public final long ownUserId;
    @NonNull
    public final ChatMessageUploadRetryExecutor retryExecutor;
    @NonNull
    public final List<ChatMessageWrapper> items = new ArrayList<>();

    public ChatMessagesAdapter(long ownUserId, @NonNull ChatMessageUploadRetryExecutor retryExecutor) {
        this.ownUserId = ownUserId;
        this.retryExecutor = retryExecutor;
    }

    public void setItems(@NonNull List<ChatMessageWrapper> messages) {
        items.clear();
        items.addAll(messages);
        notifyDataSetChanged();
    }

    /** Redraws the row of the message with the same id. */
    public void update(@NonNull ChatMessageWrapper message) {
        // Linear search from the top; only the first match is replaced, and an unknown id changes
        // nothing.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(message.getId())) {
                items.set(i, message);
                notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        ChatUser author = items.get(position).getMessage().getAuthor();
        // A message with no author counts as incoming.
        return author != null && author.getId() == ownUserId ? TYPE_OUTGOING : TYPE_INCOMING;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both types inflate the same layout; incoming ones get a plain anonymous holder, which
        // onBindViewHolder recognises by its not being an outgoing holder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message, parent, false);
        return viewType == TYPE_OUTGOING ? new OutgoingTextMessageViewHolder(view, retryExecutor)
                : new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChatMessageWrapper message = items.get(position);
        if (holder instanceof OutgoingTextMessageViewHolder) {
            ((OutgoingTextMessageViewHolder) holder).onBind(message);
            return;
        }
        ChatUser author = message.getMessage().getAuthor();
        TextView text = holder.itemView.findViewById(R.id.messageText);
        TextView status = holder.itemView.findViewById(R.id.messageStatus);
        text.setText(message.getText());
        // For incoming messages the status field shows the author's name, or nothing when there is
        // no author.
        status.setText(author == null ? null : author.getDisplayName());
        status.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
