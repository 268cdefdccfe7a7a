/*
 * RecyclerView adapter that keeps its own copy of the messages, binds a title, text and remove
 * button per row, and on removal updates both its list and the AdminMessageRepository. Each row's
 * remove button gets an ActionClickListener for that row's message and this adapter.
 */
package com.galvoria.client.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvoria.client.R;

import app.chat.ui.ActionClickListener;

import evlaria.content.announcements.AdminMessageRepository;
import evlaria.content.announcements.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Dispatch's messages to the driver; removing one drops it from the SDK's store too. */
public class AdminMessageAdapter extends RecyclerView.Adapter<AdminMessageAdapter.MessageViewHolder> {
    @NonNull
    public final AdminMessageRepository repository;
    @NonNull
    public final List<Message> messages = new ArrayList<>();

    public AdminMessageAdapter(@NonNull AdminMessageRepository repository) {
        this.repository = repository;
    }

    /**
     * Copies the collection and redraws every row, since no per-item change is computed.
     */
    public void setMessages(@NonNull Collection<Message> messages) {
        this.messages.clear();
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    public void removeMessage(@NonNull Message message) {
        // indexOf matches by equals and takes the first match; a message not in the list is still
        // passed to the repository.
        int position = messages.indexOf(message);
        if (position >= 0) {
            messages.remove(position);
            // Notifying only the removed position lets RecyclerView animate that row and shift the
            // rest up.
            notifyItemRemoved(position);
        }
        repository.removeMessage(message);
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_admin_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        Message message = messages.get(position);
        holder.titleView.setText(message.getTitle());
        holder.textView.setText(message.getText());
        // A fresh listener on every bind, so a recycled holder's button acts on the message now at
        // its position.
        holder.removeView.setOnClickListener(new ActionClickListener(this, message));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView textView;
        public final View removeView;

        public MessageViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.adminMessageTitle);
            textView = itemView.findViewById(R.id.adminMessageText);
            removeView = itemView.findViewById(R.id.adminMessageRemove);
        }
    }
}
